/*
 * Checks the ride-description flow on the first page of the main activity. After OK the text is
 * sent as ride_params and stored once in MyApp.storage under ride_desc, even though OK is pressed
 * twice. Typing a lower-case prefix later offers the stored text as an autocomplete suggestion.
 * The private-purpose radio stores ride.purpose = 1, and that value turns up as a field of the
 * stop message sent when a stale active ride is ended.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.ServedApp;
import sk.belrator.cartracker.activities.MainActivity;

/** The ride description is sent and saved once, then suggested; the purpose goes into stop. */
@RunWith(RobolectricTestRunner.class)
public class RideDescriptionTest extends ServedApp {

    @Before
    public void setUp() throws Exception {
        AppHost.signUp();
        AppHost.startService();
    }

    @Test
    public void descriptionIsSentSavedOnceAndSuggestedAndPurposeGoesIntoStop() throws Exception {
        MainActivity activity = AppHost.startMain(null);
        View page = activity.getPagerAdapter().getPageById(0).getView();
        AutoCompleteTextView description = page.findViewById(R.id.txtDescription);
        description.setText("Bratislava - Trnava");
        page.findViewById(R.id.btnOk).performClick();
        // The second click with the same text checks that the description is not saved twice: the
        // row count below must stay 1.
        page.findViewById(R.id.btnOk).performClick();
        assertNotNull(AppHost.awaitMessage(server, "ride_params;Bratislava - Trnava;", 5000));
        Cursor saved = MyApp.storage.queryTexts(new String[] {"ride_desc"}, null);
        assertEquals(1, saved.getCount());
        saved.close();

        description.setText("");
        description.setText("bra");
        CursorAdapter suggestions = (CursorAdapter) description.getAdapter();
        // Suggestions are filtered off the main thread, so the count is polled. A single hit for
        // "bra" against "Bratislava - Trnava" means the lookup ignores letter case.
        assertTrue(AppHost.idleUntil(() -> suggestions.getCount() == 1, 5000));
        assertEquals("Bratislava - Trnava", suggestions.convertToString((Cursor) suggestions.getItem(0)).toString());

        page.findViewById(R.id.radioPrivate).performClick();
        assertEquals(1, MyApp.getPreferences().getInt("ride.purpose", 0));
        // a ride left active with a fix older than ride.stop ends when monitoring starts
        MyApp.getPreferences().edit().putBoolean("app.ride_is_active", true)
                .putLong("0location.date", AppUtils.getNow() - 3_600_000)
                .putFloat("0location.latitude", 48.15f).putFloat("0location.longitude", 17.11f).commit();
        // btnOn starts monitoring. The stored ride is flagged active and its fix is an hour old
        // (3,600,000 ms back), so the app ends it and sends stop.
        page.findViewById(R.id.btnOn).performClick();
        String stop = AppHost.awaitMessage(server, "stop;", 5000);
        assertNotNull(stop);
        // split(";")[8] is the ninth field, where the purpose value 1 is expected. The whole stop
        // line is the assertion message, so a failure shows every field.
        assertEquals(stop, "1", stop.split(";")[8]);
    }
}
