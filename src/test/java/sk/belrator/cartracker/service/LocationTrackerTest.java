/*
 * Feeds fixes straight into LocationTracker.onLocationChanged and counts the queued pos rows to
 * see which fixes are refused and which accepted ones are sent. setUp stores driver and car ids,
 * ride.start and a last fix at 48.15/17.1 taken two minutes ago. It points the service at a closed
 * port so rows stay queued, then builds the tracker with GPS enabled.
 */
package sk.belrator.cartracker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.MyApp;

/** The position filter: which fixes are refused, and which accepted ones are sent. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    private LocationTracker tracker;
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppHost.prepareDevice(closed.getLocalPort());
        }
        // The last fix was stored two minutes ago.
        MyApp.getPreferences().edit().putString("login.driver_id", "2").putString("login.car_id", "3")
                .putString("ride.start", "1000").putLong("0location.date", System.currentTimeMillis() - 120000)
                .putFloat("0location.latitude", 48.15f).putFloat("0location.longitude", 17.1f).commit();
        LocalService service = AppHost.startService();
        locations = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        // The tracker reads the service's locationManager, so it is set to the shadowed manager
        // whose GPS state the tests switch.
        service.locationManager = locations;
        tracker = new LocationTracker(service);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        AppHost.shutDown();
    }

    /**
     * Returns the total number of queued pos rows after the fix, so each assertion compares with
     * the previous count. An accuracy of 0 or less leaves the fix without any accuracy set.
     */
    private int sent(double latitude, double longitude, float accuracy, float speed, float bearing) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        if (accuracy > 0) {
            fix.setAccuracy(accuracy);
        }
        fix.setSpeed(speed);
        fix.setBearing(bearing);
        tracker.onLocationChanged(fix);
        try (Cursor rows = MyApp.storage.queryBuffer(new String[] {"pos"})) {
            return rows.getCount();
        }
    }

    @Test
    public void refusesZeroCoordinatesAndInaccurateFixesWhileGpsIsOn() {
        // Zero coordinates are refused even with 5 m accuracy.
        assertEquals(0, sent(0, 0, 5, 0, 0));
        // While GPS is on, 31 m accuracy is refused, and so is a fix with no accuracy at all.
        assertEquals(0, sent(48.2, 17.1, 31, 0, 0));
        assertEquals(0, sent(48.2, 17.1, 0, 0, 0));
        // lastLocation stays null, so refused fixes are not remembered as the last position.
        assertNull(tracker.lastLocation);

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With the GPS provider off, the same 31 m fix is accepted and sent.
        assertEquals(1, sent(48.2, 17.1, 31, 0, 0));
    }

    @Test
    public void sendsAfterTheIntervalBeyondTheDistanceOrOnATurn() {
        // The first good fix is sent, because the stored fix is two minutes old.
        assertEquals("interval", 1, sent(48.15, 17.1, 5, 0, 0));
        // The same point repeated right away is not sent.
        assertEquals(1, sent(48.15, 17.1, 5, 0, 0));
        // 0.0005 degrees of latitude is about 55 m, which is enough to send.
        assertEquals("distance", 2, sent(48.1505, 17.1, 5, 0, 0));
        // At speed 15 the bearing moves from 0 to 30 degrees, which counts as a turn and is sent.
        assertEquals("turn", 3, sent(48.1505, 17.1, 5, 15, 30));
        // A further change of 10 degrees (30 to 40) is not sent, and neither is a 20-degree change
        // (40 to 60) at speed 10.
        assertEquals(3, sent(48.1505, 17.1, 5, 15, 40));
        assertEquals(3, sent(48.1505, 17.1, 5, 10, 60));
    }
}
