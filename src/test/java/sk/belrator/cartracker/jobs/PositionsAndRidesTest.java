/*
 * Each test starts logged in: setUp signs up, starts the service and MainActivity, presses On and
 * waits until communication has started. drive feeds one GPS fix through the shadow
 * LocationManager and drains the main looper, and received counts the TrackingServer messages that
 * match a pattern. Timed events are reached by advancing main-looper time with idleFor.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.ServedApp;
import sk.belrator.cartracker.activities.MainActivity;
import sk.belrator.cartracker.activities.RideAcceptationActivity;
import sk.belrator.cartracker.service.LocalService;

/** GPS fixes go to the server as positions, and a fast one starts a ride that ends when no fix refreshes it. */
@RunWith(RobolectricTestRunner.class)
public class PositionsAndRidesTest extends ServedApp {

    private MainActivity activity;
    private ShadowLocationManager gps;

    @Before
    public void setUp() throws Exception {
        AppHost.signUp();
        AppHost.startService();
        activity = AppHost.startMain(null);
        activity.findViewById(R.id.btnOn).performClick();
        assertTrue(AppHost.idleUntil(LocalService::isCommunicationStarted, 5000));
        gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private void drive(double latitude, float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(17.1);
        fix.setAccuracy(5);
        fix.setSpeed(speed);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long received(String regex) {
        // Counting instead of just matching lets a test tell one message from a repeat.
        return server.receivedMessages().stream().filter(m -> m.matches(regex)).count();
    }

    @Test
    public void positionsAreQueuedSentAndRemovedWhenConfirmed() throws Exception {
        // With the count at 1, the very first fix plays the beep.
        MyApp.getPreferences().edit().putString("gps.notification_count", "1").commit();
        shadowOf(MyApp.soundPool).clearPlayed();
        drive(48.15, 0);
        assertTrue(shadowOf(MyApp.soundPool).wasResourcePlayed(R.raw.beep));
        // Speed 0 and bearing 0 appear as 0 and 0.0, while the time field and the last field may
        // be any digits.
        assertTrue(AppHost.idleUntil(() -> received("pos;2;3;\\d+;48\\.15;17\\.1;0;0\\.0;\\d+") == 1, 5000));
        // The row leaves the buffer once the server confirms the position.
        assertTrue(AppHost.idleUntil(() -> {
            try (Cursor rows = MyApp.storage.queryBuffer(new String[] {"pos"})) {
                return rows.getCount() == 0;
            }
        }, 5000));

        // Two minutes without a fix bring a second position from the same place, so the latitude
        // pattern allows extra digits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(AppHost.idleUntil(() -> received("pos;2;3;\\d+;48\\.15\\d*;17\\.1;0;0\\.0;\\d+") == 2, 5000));
    }

    @Test
    public void aFastFixStartsARideThatEndsWithoutRefresh() throws Exception {
        // The ride.purpose value 1 is what the stop message ends with.
        MyApp.getPreferences().edit().putString("ride.stop", "1").putInt("ride.purpose", 1)
                .putBoolean("app.ride_description", true).commit();
        shadowOf(MyApp.soundPool).clearPlayed();
        drive(48.15, 5);
        // Two fixes at 5 m/s, that is 18 km/h, start the ride, and the start message carries the
        // first fix at 48.15.
        drive(48.151, 5);
        assertTrue(AppHost.idleUntil(() -> received("start;2;3;\\d+;48\\.15;17\\.1;18;0\\.0;\\d+") == 1, 5000));
        assertTrue(shadowOf(MyApp.soundPool).wasResourcePlayed(R.raw.start));
        assertEquals(activity.getText(R.string.ride_is_active), ((TextView) activity.findViewById(R.id.txtRide)).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rideLayout).getVisibility());
        // The fixes are 0.001° of latitude apart, about 111 m, which shows as 0.1.
        assertEquals("0.1", ((TextView) activity.findViewById(R.id.txtDistance)).getText().toString());

        // Two minutes with no fresh fix end the ride; the stop carries the last fix at 48.151 and
        // purpose 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(AppHost.idleUntil(() -> received("stop;2;3;\\d+;48\\.151\\d*;17\\.1;18;0\\.0;1;\\d+") == 1, 5000));
        assertEquals(View.GONE, activity.findViewById(R.id.rideLayout).getVisibility());
        // Ending the ride opens RideAcceptationActivity.
        assertEquals(RideAcceptationActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
