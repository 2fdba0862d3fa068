/*
 * Exercises RideManager under Robolectric: setUp points the app at a port with no listener, stores
 * the driver and car ids and a saved location, and attaches a fresh RideManager to AppHost's
 * service. Each test calls startRide or endRide, advances the main looper's clock so delayed work
 * runs, then reads the static RideManager.isRideActive() and the start or stop message left in
 * MyApp.storage's buffer.
 */
package sk.belrator.cartracker.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.location.Location;
import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.MyApp;

/** The ride start threshold, the stop countdown (RideTicker) and the position a ride is reported from. */
@RunWith(RobolectricTestRunner.class)
public class RideManagerTest {

    private RideManager rides;
    private final Location here = new Location("gps");

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free loopback port; the socket closes when this block ends, so the
        // number handed to prepareDevice has no listener afterwards.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppHost.prepareDevice(closed.getLocalPort());
        }
        // Driver 2 and car 3 are the ids the tests expect right after the message type, as in
        // "start;2;3;".
        MyApp.getPreferences().edit().putString("login.driver_id", "2").putString("login.car_id", "3")
                .putString("ride.stop", "2").commit();
        here.setLatitude(48.15);
        here.setLongitude(17.1);
        // Only slot 0 is saved here; the first test writes slot 1 and expects those coordinates,
        // not these, in the start message.
        AppUtils.saveLocation(0, here);
        rides = new RideManager();
        rides.setService(AppHost.startService());
    }

    @After
    public void tearDown() {
        AppHost.shutDown();
    }

    /**
     * Returns the message column of the first buffered row for the prefix, or null when none is
     * queued, in which case the callers' startsWith or matches throws instead of failing the
     * assert.
     */
    private String queued(String prefix) {
        try (Cursor rows = MyApp.storage.queryBuffer(new String[] {prefix})) {
            return rows.moveToFirst() ? rows.getString(rows.getColumnIndex("message")) : null;
        }
    }

    @Test
    public void startsOnlyAboveRideStartFromTheLastRideEndWhenItIsRecent() {
        // With only slot 0 saved, 10 leaves no ride active; after slot 1 is written, 11 starts
        // one.
        rides.startRide(10, here);
        assertFalse(RideManager.isRideActive());

        Location end = new Location("gps");
        end.setLatitude(48.25);
        end.setLongitude(17.25);
        AppUtils.saveLocation(1, end);
        rides.startRide(11, here);
        assertTrue(RideManager.isRideActive());
        assertTrue(queued("start"), queued("start").startsWith("start;2;3;") && queued("start").contains(";48.25;17.25;"));
    }

    @Test
    public void endsAfterRideStopMinutesWithoutRefreshAndSendsStop() {
        rides.startRide(50, here);
        // The second call at 61 s refreshes the ride: it is still active 120 s later (181 s) and
        // gone by 241 s, with "ride.stop" set to "2".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        rides.startRide(50, here);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(RideManager.isRideActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(RideManager.isRideActive());
        // The stop carries setUp's coordinates; \d* accepts extra digits from how the doubles are
        // formatted.
        assertTrue(queued("stop"), queued("stop").matches("stop;2;3;\\d+;48\\.15\\d*;17\\.1\\d*;0;0\\.0;0"));
    }

    @Test
    public void aRideStartedAfterAnEndWithTheCountdownSpentRunsRideStopMinutes() {
        rides.startRide(50, here);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        rides.endRide();
        // Restarting after 60 s must give the full 120 s again: active at 60 s after the restart
        // and ended by 120 s.
        rides.startRide(50, here);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RideManager.isRideActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(RideManager.isRideActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(RideManager.isRideActive());
    }

    @Test
    public void aRideStillActiveFromBeforeARestartEndsOnceItIsNoLongerRefreshed() {
        // A stored active flag, as left before a restart, must still end once refreshes stop and
        // queue a stop message.
        MyApp.getPreferences().edit().putBoolean("app.ride_is_active", true).commit();
        rides.startRide(50, here);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(RideManager.isRideActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(RideManager.isRideActive());
        assertTrue(queued("stop"), queued("stop").startsWith("stop;2;3;"));
    }
}
