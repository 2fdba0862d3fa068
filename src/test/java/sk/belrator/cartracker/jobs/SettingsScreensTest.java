/*
 * Builds each preference screen with Robolectric and checks that the set values appear as
 * summaries of the form "<current_value> : <value>". The password shows a fixed summary instead of
 * its value. The others screen opens PrefUIActivity, and editing ride.stop updates its summary at
 * once. The connection screen shows the port of ServedApp's server, and its test item sends a test
 * message, reporting success while the server runs and failure after it stops. summary() builds a
 * throwaway screen for one lookup, and click() taps a preference's row in a screen's list.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.ServedApp;
import sk.belrator.cartracker.activities.PrefAccountActivity;
import sk.belrator.cartracker.activities.PrefCalendarActivity;
import sk.belrator.cartracker.activities.PrefConnectionActivity;
import sk.belrator.cartracker.activities.PrefOthersActivity;
import sk.belrator.cartracker.activities.PrefRideActivity;
import sk.belrator.cartracker.activities.PrefUIActivity;

/** Each settings screen shows its values as summaries; the connection test asks the server and tells the outcome. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends ServedApp {

    @Test
    public void screensShowTheirValuesAndTheConnectionTestAsksTheServer() throws Exception {
        // The values are written before any screen is built, because each screen reads them when
        // it is created.
        MyApp.getPreferences().edit().putString("account.email", "jana@fleet.test").putString("app.password", "tajne")
                .putString("calendar.day2.start", "07:30").putString("gps.city.distance", "120")
                .putString("app.theme", "GREEN").commit();
        // The expected prefix comes from the same resource the screens use, followed by " : ".
        String current = MyApp.appContext.getString(R.string.current_value) + " : ";
        assertEquals(current + "jana@fleet.test", summary(PrefAccountActivity.class, "account.email"));
        // The password's summary is always summary_pwd, never the stored value.
        assertEquals(MyApp.appContext.getString(R.string.summary_pwd), summary(PrefAccountActivity.class, "app.password"));
        assertEquals(current + "07:30", summary(PrefCalendarActivity.class, "calendar.day2.start"));
        PreferenceActivity others = Robolectric.buildActivity(PrefOthersActivity.class).setup().get();
        assertEquals(current + "120", others.findPreference("gps.city.distance").getSummary().toString());
        // Position 9 of the others screen is the item that opens the appearance settings; adding
        // or removing a preference before it shifts this index.
        click(others, others.getPreferenceScreen().getPreference(9));
        Intent appearance = shadowOf(others).getNextStartedActivity();
        assertEquals(PrefUIActivity.class.getName(), appearance.getComponent().getClassName());
        // The activity is built from the intent that was actually started, as the app would launch
        // it.
        PreferenceActivity ui = Robolectric.buildActivity(PrefUIActivity.class, appearance).setup().get();
        assertEquals(current + "GREEN", ui.findPreference("app.theme").getSummary().toString());
        PreferenceActivity ride = Robolectric.buildActivity(PrefRideActivity.class).setup().get();
        ((EditTextPreference) ride.findPreference("ride.stop")).setText("7");
        assertEquals(current + "7", ride.findPreference("ride.stop").getSummary().toString());

        PreferenceActivity connection = Robolectric.buildActivity(PrefConnectionActivity.class).setup().get();
        // The expected port is the one of ServedApp's server, which the device settings already
        // point at.
        assertEquals(current + server.getPort(), connection.findPreference("connection.port").getSummary().toString());
        Preference test = connection.findPreference("connection_test");
        click(connection, test);
        assertNotNull(server.awaitMessage("test", 5000));
        String ok = connection.getString(R.string.test_successful);
        // The outcome arrives asynchronously, so the summary is polled. String.valueOf turns a
        // null summary into "null" instead of throwing.
        assertTrue(AppHost.idleUntil(() -> String.valueOf(test.getSummary()).contains(ok), 5000));
        server.stop();
        // With the server stopped, the same test must end with test_unsuccessful.
        click(connection, test);
        String failed = connection.getString(R.string.test_unsuccessful);
        assertTrue(AppHost.idleUntil(() -> String.valueOf(test.getSummary()).contains(failed), 5000));
    }

    private static String summary(Class<? extends PreferenceActivity> screen, String key) {
        // Every call builds a new activity, so it shows what the screen reads from the stored
        // preferences at creation.
        return Robolectric.buildActivity(screen).setup().get().findPreference(key).getSummary().toString();
    }

    /** Taps the preference's row in the screen's list. */
    private static void click(PreferenceActivity screen, Preference preference) {
        // Rows are matched by identity with the preference object. If the preference is not in the
        // list, nothing is clicked.
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == preference) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
    }
}
