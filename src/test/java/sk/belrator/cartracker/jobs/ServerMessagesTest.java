/*
 * Runs the app against its own TrackingServer instead of ServedApp's, so each test can choose the
 * ping interval and swap the server mid-test. start() launches the server on a free port and
 * points the device at it. It then stores driver and car ids, starts the service and main
 * activity, and waits until communication starts. tearDown stops the server before the app.
 * network() fakes a connectivity broadcast, and logins() counts login messages, which shows each
 * new connection.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.activities.MainActivity;
import sk.belrator.cartracker.service.LocalService;
import sk.belrator.cartracker.stub.TrackingServer;

/** The app answers the server's ping, reconnects after a lost connection or a network change, and asks to switch GPS on. */
@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {

    /**
     * Reassigned in the reconnection test; tearDown stops whichever server is current.
     */
    private TrackingServer server;
    private MainActivity activity;

    private void start(long pingMillis) throws Exception {
        // Port 0 lets the system choose a free port, read back with getPort(). pingMillis sets how
        // often the server pings.
        server = new TrackingServer(0, pingMillis).start();
        AppHost.prepareDevice(server.getPort());
        // The driver and car ids are stored directly here instead of going through AppHost.signUp.
        MyApp.getPreferences().edit().putString("login.driver_id", "2").putString("login.car_id", "3").commit();
        AppHost.startService();
        activity = AppHost.startMain(null);
        assertTrue(AppHost.idleUntil(LocalService::isCommunicationStarted, 5000));
    }

    @After
    public void tearDown() {
        // The server first: a message read during the shut-down would leave the reader thread to close the next test's socket.
        server.stop();
        AppHost.shutDown();
    }

    private void network(NetworkInfo.State state) {
        // Builds the CONNECTIVITY_ACTION broadcast with a mobile NetworkInfo in the given state;
        // the receiver takes the state from EXTRA_NETWORK_INFO.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, state));
        activity.sendBroadcast(change);
        // A condition that is already true, with a zero timeout, is used only to process what the
        // broadcast queued before the caller checks.
        AppHost.idleUntil(() -> true, 0);
    }

    private long logins(TrackingServer s) {
        // Counts every login the server has received, so the first connection plus one reconnect
        // gives 2.
        return s.receivedMessages().stream().filter(m -> m.startsWith("login;")).count();
    }

    @Test
    public void pingIsAnsweredAndDisabledGpsOpensLocationSettings() throws Exception {
        start(300);
        // With a 300 ms ping interval, a pong is expected within 3000 ms.
        assertNotNull(server.awaitMessage("pong", 3000));

        activity.findViewById(R.id.btnOn).performClick();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off after btnOn, and the app answers with the
        // question_gps_provider_disabled dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHost.idleUntil(() -> true, 0);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getText(R.string.question_gps_provider_disabled), shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> true, 0);
        // Answering yes starts the system location settings screen, seen as the next started
        // intent.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void reconnectsAfterANetworkChangeAndALostConnection() throws Exception {
        // No ping while the network is down: a message read then has the reader thread close the next socket too.
        start(60_000);
        network(NetworkInfo.State.DISCONNECTED);
        // Disconnection is checked at once, with no wait, so the broadcast handling drops the
        // connection synchronously.
        assertFalse(LocalService.isConnected());
        network(NetworkInfo.State.CONNECTED);
        // When the network returns the app connects again, giving a second login on the same
        // server.
        assertTrue(AppHost.idleUntil(() -> logins(server) == 2, 5000));

        activity.findViewById(R.id.btnOn).performClick();
        assertTrue(LocalService.isLoggedIn());
        // Stopping the server loses the connection. The new server listens on another port, and
        // the device is pointed at it.
        server.stop();
        server = new TrackingServer(0).start();
        AppHost.prepareDevice(server.getPort());
        // The new server must see exactly one login. The 15000 ms limit leaves room for the
        // reconnect delay.
        assertTrue(AppHost.idleUntil(() -> logins(server) == 1, 15000));
    }
}
