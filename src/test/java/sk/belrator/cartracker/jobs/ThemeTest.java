/*
 * Checks that each click on the action_magic menu item moves to the next theme in the order DAY,
 * GREEN, AMBER, NIGHT, BROWN. Each click stores the theme's name under app.theme and recolours
 * txtServiceInfo with that theme's accent colour. The first click must yield DAY, so whatever
 * theme is in force when the loop starts must be the one before DAY in the cycle.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.ServedApp;
import sk.belrator.cartracker.Theme;
import sk.belrator.cartracker.activities.MainActivity;

/** The magic item cycles the five themes, applies each and stores it. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest extends ServedApp {

    @Before
    public void setUp() throws Exception {
        AppHost.signUp();
        AppHost.startService();
    }

    @Test
    public void magicItemCyclesTheFiveThemesAndStoresEach() {
        MainActivity activity = AppHost.startMain(null);
        // The view is looked up once and checked after every switch, so each theme has to be
        // applied to the existing view rather than to a recreated screen.
        TextView info = activity.findViewById(R.id.txtServiceInfo);
        for (Theme theme : new Theme[] {Theme.DAY, Theme.GREEN, Theme.AMBER, Theme.NIGHT, Theme.BROWN}) {
            shadowOf(activity).clickMenuItem(R.id.action_magic);
            assertEquals(theme.name(), MyApp.getPreferences().getString("app.theme", null));
            assertEquals(theme.getAccentColor(), info.getCurrentTextColor());
        }
    }
}
