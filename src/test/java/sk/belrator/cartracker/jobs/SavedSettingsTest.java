/*
 * Exercises PrefManagerActivity, which stores preferences as .cfg files in MyApp.appDataDir +
 * "data/", and the handling of init.cfg and backup.cfg when the app starts and closes. setUp
 * empties that folder and sets ride.stop to "5", so each test starts with no files and a known
 * value. The first test saves, lists, shows, loads and deletes files through the screen's buttons,
 * reading confirmation dialogs with question() and answering them with yes(). The second writes
 * init.cfg by hand and checks that it is applied, that it is replaced by init.ok, and that closing
 * writes backup.cfg.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.ServedApp;
import sk.belrator.cartracker.activities.PrefManagerActivity;

/** Settings saved as NAME.cfg on the SD card, listed, shown, loaded and deleted; init.cfg at start, backup.cfg at close. */
@RunWith(RobolectricTestRunner.class)
public class SavedSettingsTest extends ServedApp {

    /**
     * The folder the screen writes into; every file name below is checked relative to it.
     */
    private final File data = new File(MyApp.appDataDir + "data/");

    @Before
    public void setUp() throws Exception {
        File[] left = data.listFiles();
        // listFiles returns null when the folder does not exist yet, hence the null check. Only
        // direct entries are deleted.
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
        // This value shows up as "5 min." in the details of trip.cfg and is what loading that file
        // must restore.
        MyApp.getPreferences().edit().putString("ride.stop", "5").commit();
    }

    @Test
    public void savesListsShowsLoadsAndDeletesAFileButKeepsTheBackup() {
        PrefManagerActivity screen = Robolectric.buildActivity(PrefManagerActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        EditText name = screen.findViewById(R.id.txtFleName);
        screen.findViewById(R.id.btnSave).performClick();
        // Saving with an empty name is refused with the invalid_input toast, and no file is
        // written.
        screen.findViewById(R.id.btnOk).performClick();
        assertEquals(screen.getString(R.string.invalid_input), AppHost.lastToast());
        // backup and trip are saved in that order, each with its own Save/OK round. The list then
        // holds two entries, with trip.cfg at position 1.
        for (String n : new String[] {"backup", "trip"}) {
            screen.findViewById(R.id.btnSave).performClick();
            name.setText(n);
            screen.findViewById(R.id.btnOk).performClick();
        }
        assertEquals("Nastavenia uložené do súboru trip.cfg", AppHost.lastToast());
        assertEquals(2, list.getCount());
        assertEquals("trip.cfg", list.getItemAtPosition(1));

        // Selecting position 1 makes trip.cfg the target of the Details, Open and Delete buttons.
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.btnDetails).performClick();
        CharSequence details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        assertTrue(details.toString(), details.toString().contains("Timeout jazdy") && details.toString().contains("5 min."));
        // ride.stop is changed to 9 so that reading 5 again proves the file was loaded.
        MyApp.getPreferences().edit().putString("ride.stop", "9").commit();
        screen.findViewById(R.id.btnOpen).performClick();
        assertEquals("trip.cfg", question());
        yes();
        assertEquals("5", MyApp.getPreferences().getString("ride.stop", null));
        assertEquals("Nastavenia načítané zo súboru trip.cfg", AppHost.lastToast());

        list.performItemClick(null, 0, 0);
        // reset clears the last recorded dialog, so the null below proves that deleting backup.cfg
        // asks nothing; the file survives, as checked further on.
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.btnDelete).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Open still works on backup.cfg and asks about it; the question is left unanswered.
        screen.findViewById(R.id.btnOpen).performClick();
        assertEquals("backup.cfg", question());
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.btnDelete).performClick();
        assertEquals("trip.cfg", question());
        yes();
        // After confirming, trip.cfg is gone, the list shrinks to one entry, and backup.cfg is
        // still there.
        assertFalse(new File(data, "trip.cfg").exists());
        assertEquals(1, list.getCount());
        assertTrue(new File(data, "backup.cfg").exists());

        list.performItemClick(null, 0, 0);
        // When storage is reported unmounted, Details shows the sd_card_not_mounted toast instead
        // of a dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        screen.findViewById(R.id.btnDetails).performClick();
        assertEquals(screen.getString(R.string.sd_card_not_mounted), AppHost.lastToast());
    }

    @Test
    public void initCfgIsLoadedAtStartAndBackupWrittenWhenTheWindowCloses() throws Exception {
        data.mkdirs();
        // The file holds one "key = value" line ending in CRLF.
        Files.writeString(new File(data, "init.cfg").toPath(), "ride.start = 25\r\n");
        AppHost.startService();
        AppHost.startMain(null);
        assertEquals("25", MyApp.getPreferences().getString("ride.start", null));
        assertFalse(new File(data, "init.cfg").exists());
        assertTrue(new File(data, "init.ok").exists());
        // Shutting down stands for closing the window, which must write the current settings to
        // backup.cfg.
        AppHost.shutDown();
        assertTrue(Files.readString(new File(data, "backup.cfg").toPath()).contains("ride.start = 25"));
    }

    /** The title of the question shown last: the file it asks about. */
    private static String question() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** Answers the question dialog with yes; the dialog hands the click over through the main looper. */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's handler runs only once the main looper is idled, so the load or
        // delete is done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
