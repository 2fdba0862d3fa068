/*
 * Background service that holds the server socket, tracks location while the user is logged in and
 * sends protocol messages, either directly through SendTask or via BufferManager. onCreate wires
 * the ride manager, buffer manager and network receiver and starts a connection. onStartCommand
 * turns the extra_login or extra_logout intent extra into login() or logout(). Connection, login
 * and communication state live in static fields, so Alarm, BufferManager and other classes can
 * read them and they outlast one instance. disconnect closes the socket and, when asked, posts a
 * connect request to messageHandler.
 */
package sk.belrator.cartracker.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.BaseToggleListener;
import sk.belrator.cartracker.LocationException;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.Sound;
import sk.belrator.cartracker.SoundPlayer;
import sk.belrator.cartracker.ToggleListener;
import sk.belrator.cartracker.a.Protocol;

public class LocalService extends Service {


    /**
     * Set only after both location update requests return without throwing; cleared in logout.
     */
    private static boolean locationRequested = false;
    public static final Intent serverDisconnectedEvent = new Intent("tdcs.cartracker.service.ServerDisconnectedEvent");
    public static final Intent providersDisabledEvent = new Intent("tdcs.cartracker.service.ProvidersDisabled");
    public static final Intent serverConnectedEvent = new Intent("tdcs.cartracker.service.ServerConnectedEvent");
    public static final Intent warningServerDisconnectedEvent = new Intent("tdcs.cartracker.service.WarningServerDisconnectedEvent");

    /**
     * True from onCreate until onDestroy. Alarm reads it to decide whether to start the service,
     * and disconnect requests a reconnect only while it is true.
     */
    public static boolean running = false;
    /**
     * Static, so it survives a service restart; login() returns at once while it is true.
     */
    static boolean loggedIn = false;
    /**
     * Cleared at the start of disconnect and set by markCommunicationStarted.
     * BufferManager.enqueue schedules a flush only while it is true.
     */
    private static boolean communicationStarted = false;

    /**
     * Static and shared; onCreate points it at the current instance and registers rideListener.
     */
    public static RideManager rideManager = new RideManager();

    /**
     * Runs locationRefreshTask and startupTask.
     */
    public static Handler mainHandler = new Handler();

    public LocationManager locationManager;
    public LocationTracker locationListener;

    /**
     * Static; non-null means connected for isConnected. connectToServer refuses to start a second
     * connection while it is set.
     */
    static Socket socket;
    /**
     * Opened by startCommunication and set to null at the start of disconnect.
     */
    BufferedReader reader;
    BufferedWriter writer;
    IncomingThread readerThread;

    private final IBinder binder = new LocalBinder(this);

    /**
     * connectToServer returns early while this is true.
     */
    boolean connecting = false;

    /**
     * Posted 120 s after login and removed in logout and onDestroy.
     */
    Runnable locationRefreshTask = new LocationPoller(this);

    /**
     * Posted with zero delay from onCreate.
     */
    private Runnable startupTask = new AutoMonitorTask(this);

    private ServiceCallback rideListener = new RideCallback(this);


    // POUZITIE NA PRIJAM SPRAV Z TASKU, VLAKNA A PODOBNE
    public final String actionKey = "action";
    /**
     * Bundle keys for messages sent to messageHandler; disconnect uses actionKey with
     * msgTypeConnect.
     */
    public final String messageKey = "message";

    public final int msgTypeConnect = 1;
    public final int msgTypeDisconnect = 2;
    public final int msgTypeRetry = 3;

    /**
     * The receiver created here is registered in onCreate and unregistered in onDestroy.
     */
    public LocalService() {
        messageHandler = new ServiceHandler(this);
        connectivityReceiver = new NetworkReceiver(this);
    }

    public Handler messageHandler;
    private ConnectTask connectTask;
    private BroadcastReceiver connectivityReceiver;


    /**
     * Created in onCreate and set to null in onDestroy.
     */
    BufferManager bufferManager;

    // hodiny z casu v tvare hodiny:minuty
    static int parseHours(String time) {
        // Takes the part before the first colon: "07:45" gives 7. Non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(time.split(":")[0]);
    }

    // prevod hodin a minut na milisekundy
    static long toMillis(int hours, int minutes) {
        // Computed in int before widening to long; for example, toMillis(1, 30) = 3,600,000 +
        // 1,800,000 = 5,400,000 ms.
        return 3600000 * hours + 60000 * minutes;
    }

    /**
     * Synchronized, so two callers cannot both pass the guards below. The actual connection is
     * made by ConnectTask, which receives replyCallback.
     */
    private synchronized void connectToServer(String ip, int port, ToggleListener replyCallback) {

        if (socket != null) return;
        if (connecting) return;

        MyApp.notifications.showNotification(getText(R.string.connecting) + ": " + ip + ":" + port);

        connectTask = new ConnectTask(this, ip, port, replyCallback);
        connectTask.execute();
    }

    // minuty z casu v tvare hodiny:minuty
    static int parseMinutes(String time) {
        // Takes the part after the first colon: "07:45" gives 45. A string with no colon throws
        // ArrayIndexOutOfBoundsException.
        return Integer.parseInt(time.split(":")[1]);
    }

    // ------------------------------------------------------------------
    // LOGIN POUZIVATELA
    // ------------------------------------------------------------------

    // zapnutie a vypnutie loginu servera
    private static void setLoggedIn(boolean b) {
        Log.w("setLoggedIn", b ? "true" : "false");
        loggedIn = b;
    }

    // test ci je vytvorene spojenie
    public static synchronized boolean isConnected() {
        return socket != null;
    }

    // otvorenie prudov socketu, spustenie citacieho vlakna a prihlasenie, ak su prihlasovacie udaje
    static void startCommunication(LocalService service) {
        // Needs socket to be set; otherwise the NullPointerException is caught by the second
        // clause and only logged.
        try {
            service.reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            service.writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            // The streams are opened first because the reader thread reads from service.reader.
            service.readerThread = new IncomingThread(service);
            service.readerThread.start();
            if (AppUtils.isLoggedIn()) {
                // Sent directly rather than through the buffer, and only when login credentials
                // exist.
                service.sendMessage(Protocol.loginMessage(), false);
            }
        } catch (IOException e) {
            MyApp.logger.logMessage("startCommunication(1)" + e.getMessage(), 3);
        } catch (Exception e) {
            MyApp.logger.logMessage("startCommunication(2)" + e.getMessage(), 3);
        }
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static boolean isCommunicationStarted() {
        return communicationStarted;
    }


    public static void markCommunicationStarted() {
        communicationStarted = true;
    }

    // spustenie monitorovania pozicie; ak je v nastaveniach zapnute GPRS a nie je spojenie, zapne aj spojenie
    public final void login() {

        // Repeated login calls do nothing until logout or onDestroy clears the flag.
        if (loggedIn) return;

        // Zapnutie GPRS a pripojenia na server

        if (!AppUtils.isConnected() && MyApp.getPreferences().getBoolean("connection.gprs_on", false))
            AppUtils.setMobileDataEnabled(true);

        // AppUtils.isConnected() is checked again after the mobile data step, and a connection is
        // started only when no socket exists yet.
        if (AppUtils.isConnected() && !isConnected()) reconnect();

        // Returns before loggedIn is set, so a later login() retries the whole sequence.
        if (!AppUtils.isLoggedIn()) {
            MyApp.logger.logMessage("Zariadenie nema vygenerovane prihlasovacie udaje", 5);
            return;
        }


        SoundPlayer.play(Sound.BEEP, 0);

        // Prihlasim sa ku sluzbe
        setLoggedIn(true);

        MyApp.logger.logMessage("Prihlasenie, vodic:" + AppUtils.getDriverId() + ", vozidlo:" + AppUtils.getCarId(), 0);

        MyApp.storage.deleteLogoutMessages();

        // Spustenie GPS
        try {
            // Created lazily and reused; logout sets them back to null.
            if (locationManager == null)
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            if (locationListener == null)
                locationListener = new LocationTracker(this);

            if (locationManager != null) {

                // Prihlasenie na odber udajov z GPS
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, AppUtils.getMinTime() * 1000, 0, locationListener);

                // Prihlasenie na odber udajov z poskytovatela podla siete
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, AppUtils.getMinTime() * 1000, 0, locationListener);

                // Nastavenie priznaku
                locationRequested = true;
            }
        } catch (Exception e) {
            // GPS setup errors are only printed, so the user stays logged in and the rest of login
            // still runs.
            e.printStackTrace();
        }

        // The first location poll runs 120,000 ms after login.
        mainHandler.postDelayed(locationRefreshTask, 1000 * 120);
        MyApp.logger.logMessage("Monitorovanie pozicie je zapnute", 0);
        MyApp.notifications.showNotification(getText(R.string.service_is_on));

        Intent i = new Intent("tdcs.cartracker.service.login");
        // Local broadcast, so only receivers in this app see the login event.
        LocalBroadcastManager.getInstance(MyApp.appContext).sendBroadcast(i);
    }

    // ------------------------------------------------------------------
    // POSIELANIE SPRAV
    // ------------------------------------------------------------------

    // Odoslanie spravy bez callbacku
    public final void sendMessage(String msg, boolean bufferedMessage) {
        this.sendMessageWithCallback(msg, bufferedMessage, null, null);
    }


    /**
     * Uses the buffer only when buffering is requested and credentials exist. A buffered message
     * whose topic the buffer does not accept is logged and not sent. In every other case,
     * including buffered sends without credentials, SendTask sends the message asynchronously.
     */
    public final synchronized void sendMessageWithCallback(String message, boolean bufferedMessage, String logMessage, BaseToggleListener oncomplete) {

        if (bufferedMessage && AppUtils.isLoggedIn()) {

            // zapis do buffra
            if (bufferManager.containsTopic(message))
                bufferManager.enqueue(message, logMessage, oncomplete);
            else {
                MyApp.logger.logMessage("Sprava:" + Protocol.parseCommandName(message) + " nie je registrovana pre buffer!", 5);
            }

        } else
            // posielanie priame
            new SendTask(this, message, logMessage, oncomplete).execute();
    }


    // ------------------------------------------------------------------
    // SPOJENIE A ODPOJENIE
    // ------------------------------------------------------------------

    public final synchronized void disconnect(boolean isTryReconnected) {

        // Cleared first so that BufferManager.enqueue stops scheduling flushes while the socket
        // goes down.
        communicationStarted = false;

        reader = null;
        writer = null;

        if (socket != null) {
            try {
                MyApp.logger.logMessage("Cakam 5s", 0);
                // wait(5000) releases this object's monitor for up to 5 s, so other synchronized
                // methods can run during the pause; the socket is checked again before closing.
                wait(5000);
                if (socket != null)
                    socket.close();
                MyApp.logger.logMessage("Komunikacny socket je uspesne zatvoreny", 0);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // The finally block clears the socket even when close() throws or the wait is
                // interrupted.
                socket = null;
            }
            System.gc();
        }
        // onDestroy passes false, and running is false by then, so a stopped service never
        // schedules a reconnect.
        if (isTryReconnected && running) {
            MyApp.notifications.showNotification(getText(R.string.server_disconnected));
            // Pokus o znovu pripojenie
            MyApp.logger.logMessage("Pokus o spojenie so serverom o 5s", 0);
            try {
                wait(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The connect request goes through messageHandler as an msgTypeConnect message rather
            // than a direct call.
            Bundle b = new Bundle();
            Message m = messageHandler.obtainMessage();
            b.putInt(actionKey, msgTypeConnect);
            m.setData(b);
            messageHandler.sendMessage(m);
        }

    }


    // ------------------------------------------------------------------
    // ODHLASENIE DEMONA
    // ------------------------------------------------------------------

    // Logout sluzby: vypne sledovanie polohy a odosle odhlasenie na server
    public final void logout() {

        // ukoncenie monitorovacieho modulu
        AppUtils.setMonitoring(false);

        MyApp.logger.logMessage("Odhlasenie, vodic:" + AppUtils.getDriverId() + ", vozidlo:" + AppUtils.getCarId(), 0);
        MyApp.logger.logMessage("Sluzba: logout", 0);

        SoundPlayer.play(Sound.BEEP, 2);

        // Stops location polling before GPS updates are removed.
        mainHandler.removeCallbacks(locationRefreshTask);

        // Vypnutie GPS tracking
        if (locationManager != null) {

            // Odhlasim sa z odberu informacii o polohe
            locationManager.removeUpdates(locationListener);

            // Vynulovanie priznaku
            locationRequested = false;

            // Vynulovanie obsahu
            locationManager = null;
            locationListener = null;
        }

        // The ride end or the last position is sent only if the user was logged in. The logout
        // message below is sent in both cases.
        if (isLoggedIn()) {
            setLoggedIn(false);

            // ak je ride spusteny tak ho zastavim
            if (RideManager.isRideActive()) {
                rideManager.endRide();
            } else {
                // Odosielam poslednu poziciu vozidla
                MyApp.logger.logMessage("Odosielam poslednu poziciu zariadenia", 0);
                Location curr = new Location("me");
                try {
                    AppUtils.loadLocation(0, curr);
                    // Buffered, so it goes out through BufferManager if its topic is registered
                    // there.
                    sendMessageWithCallback(Protocol.positionMessage(curr), true, "(last location)", null);
                } catch (LocationException e1) {
                    // If no stored location can be loaded, the error is logged and no position is
                    // sent.
                    MyApp.logger.logMessage(e1.getMessage(), 3);
                }

            }
        }

        // Odhlasim zariadenie zo servera
        sendMessageWithCallback(Protocol.logoutMessage(), true, "LOGOUT", new GprsOffListener(this));

        // A zero delay posts the buffer at once, so the queued logout is sent without waiting for
        // the next enqueue.
        bufferManager.scheduleFlush(0);
        MyApp.notifications.showNotification(getText(R.string.service_is_off));
        LocalBroadcastManager.getInstance(MyApp.appContext).sendBroadcast(new Intent("tdcs.cartracker.service.logout"));
    }

    public final void reconnect() {
        // Same as connect but with no reply callback.
        connectToServer(AppUtils.getServerIp(), AppUtils.getServerPort(), null);
    }

    public final void connect(ToggleListener callback) {
        connectToServer(AppUtils.getServerIp(), AppUtils.getServerPort(), callback);
    }

    public final BufferManager getBufferManager() {
        return bufferManager;
    }

    // ------------------------------------------------------------------
    // NASTAVENIA UDALOSTI SLUZBY
    // ------------------------------------------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {

        // Set before anything else so that code reached from the steps below sees the service as
        // running.
        running = true;

        rideManager.setService(this);
        rideManager.addListener(rideListener);

        // Each new BufferManager replaces the static outgoingBuffer.
        bufferManager = new BufferManager(this);

        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        // Pokus o pripojenie
        if (!isConnected()) reconnect();

        // Spustenie startup task
        mainHandler.postDelayed(startupTask, 0);

        MyApp.logger.logMessage("Sluzba spustena", 4);
    }

    @Override
    public void onDestroy() {

        MyApp.logger.logMessage("LocalService - onDestroy()", 0);

        // Cleared first so that disconnect and Alarm see the service as stopped.
        running = false;

        MyApp.storage.close();

        if (bufferManager != null) {
            // Drops pending buffer and watchdog posts so none run against the destroyed service.
            bufferManager.cancel();
            bufferManager = null;
        }

        // Zastavenie monitorovacich udalosti
        if (rideManager != null) rideManager.removeListener(rideListener);

        // Monitoring ends with the service: GPS, the poll task and the flag, which is static and
        // would keep the next service's login() from starting GPS.
        mainHandler.removeCallbacks(locationRefreshTask);
        if (locationManager != null) locationManager.removeUpdates(locationListener);
        setLoggedIn(false);

        // With an open socket, this can hold onDestroy for about 5 s because of the wait in
        // disconnect.
        disconnect(false);

        MyApp.logger.logMessage("1. odregistrujem mIntentNetworkReceiver", 0);

        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
        connectivityReceiver = null;

        Log.i("LocalService", "2. zastavime vlakno mServerConnTask");
        // cancel(true) may interrupt a connection attempt that is still in progress.
        if (connectTask != null && connectTask.getStatus() == AsyncTask.Status.RUNNING)
            connectTask.cancel(true);

        MyApp.logger.logMessage("TTS je zastavene", 0);
        if (MyApp.textToSpeech != null) {
            MyApp.textToSpeech.shutdown();
            MyApp.textToSpeech = null;
        }

        MyApp.logger.logMessage("Sluzba je zastavena", 0);
        MyApp.notifications.showNotification(getText(R.string.local_service_stopped));

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        MyApp.logger.logMessage("LocalService - onStartCommand: " + startId + ": " + intent, 0);
        // START_STICKY restarts can deliver a null intent, which is why it is checked here.
        if (intent != null) {

            // extra_login is checked first, so an intent carrying both extras only logs in.
            if (intent.getBooleanExtra("extra_login", false))
                login();
            else if (intent.getBooleanExtra("extra_logout", false))
                logout();
        }
        return START_STICKY;
    }

}
