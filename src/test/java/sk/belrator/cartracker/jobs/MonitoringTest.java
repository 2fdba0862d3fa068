/*
 * Covers every path that logs the service in or out: the On and Off buttons, the per-day shift
 * calendar kept in preferences, power broadcasts and the Alarm receiver. Each test signs up first.
 * State is read through LocalService.isLoggedIn, the GPS listeners on the shadow LocationManager,
 * dialogs and toasts, and the messages the TrackingServer received. Robolectric only records the
 * services and activities that get started, so where a start matters the test creates them through
 * AppHost itself.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.ServedApp;
import sk.belrator.cartracker.activities.MainActivity;
import sk.belrator.cartracker.service.Alarm;
import sk.belrator.cartracker.service.LocalService;

/** Monitoring switched on and off by the buttons, the shift calendar, power and the alarm. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest extends ServedApp {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.signUp();
    }

    private String lastDialogMessage() {
        // Reads the message of the most recent AlertDialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static int minuteOfDay() {
        Calendar now = Calendar.getInstance();
        // Gives the minutes since midnight, from 0 to 1439; for example 13:05 gives 13 × 60 + 5 =
        // 785.
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    private boolean gpsRequested() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS counts as requested while at least one listener for the GPS provider is registered.
        return !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
    }

    @Test
    public void startButtonLogsInUnlessLocked() throws Exception {
        AppHost.startService();
        MainActivity activity = AppHost.startMain(null);
        View on = activity.findViewById(R.id.btnOn);
        View off = activity.findViewById(R.id.btnOff);
        // The password is set only after the activity is up, so the On press finds monitoring
        // locked.
        MyApp.getPreferences().edit().putString("app.password", "7777").commit();
        on.performClick();
        assertEquals(activity.getText(R.string.monitoring_locked), lastDialogMessage());
        assertFalse(LocalService.isLoggedIn());

        MyApp.getPreferences().edit().putString("app.password", "").commit();
        on.performClick();
        // Draining the looper lets the posted login work run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LocalService.isLoggedIn());
        assertTrue(gpsRequested());
        assertTrue(shadowOf(MyApp.soundPool).wasResourcePlayed(R.raw.beep));
        assertEquals(View.INVISIBLE, on.getVisibility());
        assertEquals(View.VISIBLE, off.getVisibility());
        assertEquals(activity.getText(R.string.service_on_tip), ((TextView) activity.findViewById(R.id.txtServiceInfo)).getText());
    }

    @Test
    public void longPressOnStopAsksAndLogsOutWhenTheCountdownEnds() throws Exception {
        // With gprs_off set, logging out also opens the system data usage settings, which is
        // checked at the end.
        MyApp.getPreferences().edit().putBoolean("connection.gprs_off", true).commit();
        AppHost.startService();
        MainActivity activity = AppHost.startMain(null);
        activity.findViewById(R.id.btnOn).performClick();
        // The app answers the server's login reply with a message starting "not;", as ProtocolTest
        // shows for LoginCommand, so its arrival means the login exchange finished.
        assertNotNull(server.awaitMessage("not;", 5000));
        Location last = new Location("gps");
        last.setLatitude(48.5);
        last.setLongitude(17.25);
        // The final position after logout carries this saved location: 48.5 and 17.25, with speed
        // 0 and bearing 0.0.
        AppUtils.saveLocation(0, last);

        activity.findViewById(R.id.btnOff).performLongClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getText(R.string.question_stop_service), lastDialogMessage());
        // No one answers the question; 61 seconds of looper time let its countdown close it and
        // log out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(question.isShowing());
        assertFalse(LocalService.isLoggedIn());

        assertTrue(AppHost.idleUntil(() -> server.receivedMessages().stream().anyMatch(m -> m.startsWith("logout;")), 5000));
        assertTrue(server.receivedMessages().stream().anyMatch(m -> m.matches("pos;2;3;\\d+;48\\.5;17\\.25;0;0\\.0;\\d+")));
        // The pos and logout rows leave the buffer only once the server has confirmed them.
        assertTrue(AppHost.idleUntil(() -> {
            try (Cursor rows = MyApp.storage.queryBuffer(new String[] {"pos", "logout"})) {
                return rows.getCount() == 0;
            }
        }, 5000));
        Intent dataSettings = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", dataSettings.getComponent().getClassName());
    }

    @Test
    public void shiftCalendarLogsInInsideTheWindowAndOutAfterIt() throws Exception {
        // The calendar reads the wall clock by the minute: the minutes around midnight are waited out.
        while (minuteOfDay() >= 23 * 60 + 59 || minuteOfDay() == 0) {
            Thread.sleep(1000);
        }
        // DAY_OF_WEEK runs from 1 to 7, so each weekday has its own keys, such as
        // calendar.day2.on.
        String day = "calendar.day" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // A window from 00:00 to 24:00 covers the whole day, so the service logs in by itself once
        // started.
        MyApp.getPreferences().edit().putBoolean(day + ".on", true)
                .putString(day + ".start", "00:00").putString(day + ".end", "24:00").commit();
        AppHost.startService();
        assertTrue(AppHost.idleUntil(LocalService::isLoggedIn, 2000));
        assertTrue(gpsRequested());
        assertEquals(app.getString(R.string.service_is_on), AppHost.lastToast());
        assertNotNull(server.awaitMessage("not;", 5000));

        // The window ended at midnight.
        MyApp.getPreferences().edit().putString(day + ".start", "00:01").putString(day + ".end", "00:00").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(LocalService.isLoggedIn());
        assertTrue(AppHost.idleUntil(() -> server.receivedMessages().stream().anyMatch(m -> m.startsWith("logout;")), 5000));
    }

    @Test
    public void powerConnectedStartsTheServiceAndLoginAndDisconnectedAsksToStop() throws Exception {
        MyApp.getPreferences().edit().putBoolean("app.power_sensitive", true).commit();
        // Clearing earlier start requests makes getNextStartedService return the one the broadcast
        // caused.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent launch = shadowOf(app).getNextStartedActivity();
        // The launch intent carries extra_login; handing it to startMain is what logs in.
        assertTrue(launch.getBooleanExtra("extra_login", false));

        AppHost.startService();
        AppHost.startMain(launch);
        assertTrue(AppHost.idleUntil(LocalService::isLoggedIn, 2000));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // The stop question appears within 11 seconds of losing power.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(app.getText(R.string.question_stop_service), lastDialogMessage());
    }

    @Test
    public void alarmStartsTheServiceWithLogin() throws Exception {
        shadowOf(app).clearStartedServices();
        // An explicit intent delivers the broadcast straight to the Alarm receiver.
        app.sendBroadcast(new Intent(app, Alarm.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertTrue(start.getBooleanExtra("extra_login", false));

        // The recorded start intent is replayed into the created service, since Robolectric does
        // not deliver it.
        AppHost.startService().onStartCommand(start, 0, 1);
        assertTrue(LocalService.isLoggedIn());
        assertTrue(gpsRequested());

        // A service destroyed while logged in leaves neither GPS nor the flag to the next one.
        AppHost.shutDown();
        assertFalse(LocalService.isLoggedIn());
        assertFalse(gpsRequested());
    }
}
