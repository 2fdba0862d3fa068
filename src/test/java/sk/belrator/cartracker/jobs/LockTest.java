/*
 * Signs up with the password 4711, which is stored before the service starts, then works
 * MainActivity's lock icon. Each attempt opens the latest AlertDialog, fills its field, presses OK
 * and runs the main looper. The settings menu item is tried both before and after unlocking, to
 * show it opens PrefConnectionActivity only once unlocked.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.ServedApp;
import sk.belrator.cartracker.activities.MainActivity;
import sk.belrator.cartracker.activities.PrefConnectionActivity;

/** The lock icon asks for the password; a wrong one toasts, the right one unlocks the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class LockTest extends ServedApp {

    @Before
    public void setUp() throws Exception {
        AppHost.signUp();
        MyApp.getPreferences().edit().putString("app.password", "4711").commit();
        AppHost.startService();
    }

    /** Clicks the lock icon, types the password into the dialog and presses OK. */
    private static void enter(MainActivity activity, String password) {
        activity.lockImage.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's view holds the password EditText first and a CheckBox second; these indexes
        // break if that layout changes.
        LinearLayout field = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) field.getChildAt(0)).setText(password);
        ((CheckBox) field.getChildAt(1)).performClick();
        // The check box is clicked before this check, so the assertion pins the field's input type
        // after that click.
        assertEquals(145, ((EditText) field.getChildAt(0)).getInputType());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the queued main-thread work lets the result of OK, a toast or the hidden icon,
        // appear before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wrongPasswordToastsAndTheRightOneUnlocksTheSettingsMenu() {
        MainActivity activity = AppHost.startMain(null);
        assertEquals(View.VISIBLE, activity.lockImage.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_connection);
        // While locked, the menu item starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        enter(activity, "1234");
        assertEquals("Nesprávne heslo", AppHost.lastToast());
        // A wrong password only toasts, and the icon stays.
        assertEquals(View.VISIBLE, activity.lockImage.getVisibility());

        enter(activity, "4711");
        assertEquals(View.INVISIBLE, activity.lockImage.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_connection);
        assertEquals(PrefConnectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
