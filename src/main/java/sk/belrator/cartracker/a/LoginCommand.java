/*
 * Handles the server's login reply. parse splits the semicolon-separated message into car, driver
 * and user details plus the server time and expiration, and records the server-to-device clock
 * offset. execute relies on those parsed fields: it saves them to shared preferences, logs, shows
 * a notification, asks the service's handler to retry, and sends a local DeviceAccepted broadcast.
 * getResponse acknowledges the message by echoing its end token in a not message. Protocol shares
 * one instance for every login message, and that instance holds per-message state, so each method
 * is synchronized.
 */
package sk.belrator.cartracker.a;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Date;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.service.LocalService;

public final class LoginCommand implements Command {
    public static String name = "login";
    private String token;
    /**
     * Both start at 0, so a fresh instance whose numbers never parse reports failure; on the
     * shared instance the values carry over from the previous parse.
     */
    private long serverTime;
    private long expiration;
    private String carId;
    private String carName;
    private String driverId;
    private String driverName;
    private String userId;

    public LoginCommand() {
        serverTime = 0L;
        expiration = 0L;
    }

    @Override
    public final synchronized String getResponse() {
        return Protocol.notMessage(token);
    }

    @Override
    public final synchronized boolean parse(String message) {
        boolean result = false;
        // The token is the final field with its '$' removed; a message without a trailing '$'
        // gives null, and no other field is read.
        token = Protocol.extractEndToken(message);
        if (token != null) {
            // For "login;c;car;d;drv;u;5000;9000;7$" this gives carId "c", serverTime 5000,
            // expiration 9000 and token "7"; field 0 is the command name and is skipped.
            String[] fields = message.split(";");
            try {
                carId = fields[1].trim();
                carName = fields[2].trim();
                driverId = fields[3].trim();
                driverName = fields[4].trim();
                userId = fields[5].trim();
                // Only NumberFormatException is caught below; with a server time of 5000 and a
                // device clock of 4000, the stored offset is 1000.
                serverTime = Long.parseLong(fields[6]);
                expiration = Long.parseLong(fields[7]);
                // Difference between the server clock and the device clock
                MyApp.serverTimeOffset = serverTime - new Date().getTime();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Success needs a positive server time, so a time of 0 or less returns false even when
            // the token was found.
            if (serverTime > 0L) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public final synchronized boolean execute(LocalService service) {
        // Sets the flag that NotCommand checks before it broadcasts a successful login.
        LocalService.markCommunicationStarted();
        // Each value is written through its own editor and committed synchronously, so every key
        // is stored before the log lines, the retry message and the broadcast below.
        SharedPreferences.Editor carIdEditor = MyApp.getPreferences().edit();
        carIdEditor.putString("login.car_id", carId);
        carIdEditor.commit();
        SharedPreferences.Editor driverIdEditor = MyApp.getPreferences().edit();
        driverIdEditor.putString("login.driver_id", driverId);
        driverIdEditor.commit();
        SharedPreferences.Editor carNameEditor = MyApp.getPreferences().edit();
        carNameEditor.putString("login.car_name", carName);
        carNameEditor.commit();
        SharedPreferences.Editor driverNameEditor = MyApp.getPreferences().edit();
        driverNameEditor.putString("login.driver_name", driverName);
        driverNameEditor.commit();
        SharedPreferences.Editor userIdEditor = MyApp.getPreferences().edit();
        userIdEditor.putString("login.user_id", userId);
        userIdEditor.commit();
        SharedPreferences.Editor serverTimeEditor = MyApp.getPreferences().edit();
        serverTimeEditor.putLong("app.server_time", serverTime);
        serverTimeEditor.commit();
        SharedPreferences.Editor expirationEditor = MyApp.getPreferences().edit();
        expirationEditor.putLong("app.expiration", expiration);
        expirationEditor.commit();
        MyApp.logger.logMessage("Datum a cas na serveri: " + Protocol.dateTimeFormat.format(serverTime), 0);
        MyApp.logger.logMessage("Server povolil zariadenie: " + AppUtils.getDeviceId(), 4);
        MyApp.notifications.showNotification(MyApp.appContext.getText(R.string.server_connected));
        // The bundle maps the service's action key to its retry type, for the service's own
        // handler to act on.
        Message message = service.messageHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putInt(service.actionKey, service.msgTypeRetry);
        message.setData(data);
        service.messageHandler.sendMessage(message);
        Intent intent = new Intent("tdcs.cartracker.messages.DeviceAccepted");
        LocalBroadcastManager.getInstance(MyApp.appContext).sendBroadcast(intent);
        // Always reports success.
        return true;
    }
}
