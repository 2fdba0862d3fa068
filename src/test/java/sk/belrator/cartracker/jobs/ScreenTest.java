/*
 * Checks window and notification behaviour that follows the service state. The status
 * notification's icon is orange once the service starts, green after btnOn and red after shutdown.
 * While logged in, the activity keeps FLAG_KEEP_SCREEN_ON, halves its brightness once the last
 * interaction is over a minute old, and restores it on a touch. setUp signs up and keeps the
 * notification manager's shadow, which statusIcon() reads.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.ServedApp;
import sk.belrator.cartracker.activities.MainActivity;
import sk.belrator.cartracker.service.LocalService;

/** The screen dims after a minute untouched and is kept on while logged in; the status notification's colour. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest extends ServedApp {

    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppHost.signUp();
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private int statusIcon() {
        // Reads the icon of the notification at index 0, the status notification these tests
        // expect.
        return notifications.getNotification(0).getSmallIcon().getResId();
    }

    @Test
    public void screenDimsUntouchedStaysOnWhileLoggedInAndTheStatusShowsItsColour() throws Exception {
        // Silent mode must be off for a status notification to appear; silentModeShowsNoStatus
        // leaves the setting as it is and sees none.
        MyApp.getPreferences().edit().putBoolean("service.silentmode", false).commit();
        AppHost.startService();
        assertEquals(R.drawable.ic_car_orange, statusIcon());
        MainActivity activity = AppHost.startMain(null);
        // The test waits until communication has started, so the btnOn click that follows can log
        // in.
        assertTrue(AppHost.idleUntil(LocalService::isCommunicationStarted, 5000));
        activity.findViewById(R.id.btnOn).performClick();
        assertEquals(R.drawable.ic_car_green, statusIcon());
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        // The flag is set after login completes, so it is polled for up to 5000 ms.
        assertTrue(AppHost.idleUntil(() -> (window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0, 5000));

        float bright = window.screenBrightness;
        // Reflection backdates lastInteractionTime by 61,000 ms, just past one minute, so the test
        // does not have to wait in real time.
        Field touched = MainActivity.class.getDeclaredField("lastInteractionTime");
        touched.setAccessible(true);
        touched.setLong(activity, AppUtils.getNow() - 61_000);
        // Advancing the main looper by 10 s lets the activity's delayed check run. Brightness is
        // then expected at exactly half its earlier value (delta 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(bright / 2, activity.getWindow().getAttributes().screenBrightness, 0);
        // A touch at (5, 5) counts as an interaction and restores the full brightness.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(bright, activity.getWindow().getAttributes().screenBrightness, 0);

        activity.service.logout();
        // After logout the keep-screen-on flag is cleared, again asynchronously.
        assertTrue(AppHost.idleUntil(() -> (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0, 5000));
        AppHost.shutDown();
        assertEquals(R.drawable.ic_car_red, statusIcon());
    }

    @Test
    public void silentModeShowsNoStatus() {
        AppHost.startService();
        // The preference is not set here, so starting the service posts no notification at all.
        assertEquals(0, notifications.size());
    }
}
