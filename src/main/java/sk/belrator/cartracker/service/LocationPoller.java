/*
 * Runs on the main handler every 120 seconds and, while connected and logged in, resends the last
 * stored location as a position message labelled with its accuracy and age. When not connected it
 * asks the service to reconnect. In airplane mode it returns without posting itself again, so
 * polling stops until something schedules it anew.
 */
package sk.belrator.cartracker.service;

import android.location.Location;
import android.provider.Settings;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.LocationException;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.a.Protocol;

/**
 * Trieda pre kontrolu GPS heartbeat správ
 */
final class LocationPoller implements Runnable {

    final LocalService service;
    private Location lastLocation;

    LocationPoller(LocalService service) {
        super();
        this.service = service;
        // One Location object is kept and passed as the target of each loadLocation call.
        this.lastLocation = new Location("me");
    }

    /**
     * Metóda vykonáva kontrolu GPS výstupu
     */
    public final void run() {
        boolean airplaneMode = Settings.System.getInt(MyApp.appContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        if (airplaneMode) {
            return;
        }

        if (LocalService.isConnected() && LocalService.loggedIn) {
            try {
                AppUtils.loadLocation(0, lastLocation);
                // diff is the age of the stored fix; an 8 m fix stored 90 seconds ago gives the
                // label (:8.0m) followed by formatDuration of 90000.
                final long diff = AppUtils.getNow() - lastLocation.getTime();
                String label = "(:" + lastLocation.getAccuracy() + "m) " + AppUtils.formatDuration(diff);
                service.sendMessageWithCallback(Protocol.positionMessage(lastLocation), true, label, null);
            } catch (LocationException ex) {
                MyApp.logger.logMessage(ex.getMessage(), 3);
            }
            // It is rescheduled even after a LocationException, so a missing location only skips
            // one round.
            LocalService.mainHandler.postDelayed(this, 120000L);
        } else {
            if (!LocalService.isConnected()) {
                service.reconnect();
            }
            LocalService.mainHandler.postDelayed(this, 120000L);
        }
    }

}
