/*
 * Drives a MessageDialog countdown on Robolectric's paused main looper, moving its clock in whole
 * seconds and reading the positive button's label. The first dialog is left to count down to its
 * automatic click. The second is dismissed first and must neither click nor count.
 */
package sk.belrator.cartracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The countdown clicks the positive button once it reaches zero; a dialog closed earlier clicks nothing. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void countdownClicksThePositiveButtonUnlessClosedFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One counter per dialog: the first records the which argument, the second counts calls.
        int[] clicks = new int[2];
        MessageDialog dialog = new MessageDialog(activity, "Zastaviť?", 2, 3).setPositiveButton("Áno", (d, which) -> clicks[0] = which);
        dialog.show();
        // idle runs only what is already due, so the clock has not moved and the count is still at
        // its start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ÁNO (3)", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds take the count from 3 to 1; the label is the button text in upper case with
        // the seconds left.
        assertEquals("ÁNO (1)", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(0, clicks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At zero the listener receives BUTTON_POSITIVE and the dialog closes.
        assertEquals(AlertDialog.BUTTON_POSITIVE, clicks[0]);
        assertFalse(dialog.isShowing());

        MessageDialog closed = new MessageDialog(activity, "Zastaviť?", 2, 3).setPositiveButton("Áno", (d, which) -> clicks[1]++);
        closed.show();
        shadowOf(Looper.getMainLooper()).idle();
        closed.dismiss();
        // Five seconds would have taken a running count of 3 past zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, clicks[1]);
        // The label never changed, so dismissing also stopped the countdown.
        assertTrue(closed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().endsWith("(3)"));
    }
}
