/*
 * Logs lines through MyApp.logger, opens MainActivity with the page extra and polls the log
 * TextView with AppHost.idleUntil, because lines reach it asynchronously. It then feeds a GPS fix
 * through the service's shadow LocationManager and reads the speed and position fields of the same
 * page.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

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
import sk.belrator.cartracker.service.LocalService;

/** The intent extra extra_open_page=3 opens today's log newest first, adds new lines live and shows each fix. */
@RunWith(RobolectricTestRunner.class)
public class LogPageTest extends ServedApp {

    private LocalService service;

    @Before
    public void setUp() throws Exception {
        AppHost.signUp();
        service = AppHost.startService();
    }

    @Test
    public void logPageShowsTheLogNewestFirstWithLiveLinesAndFixes() {
        MyApp.logger.logMessage("riadok prvy", 4);
        MyApp.logger.logMessage("riadok druhy", 4);
        service.login();
        MainActivity activity = AppHost.startMain(AppUtils.createLauncherIntent().putExtra("extra_open_page", 3));
        // The pager's current item maps to page id 3, so the extra chose the page.
        assertEquals(3, activity.getPagerAdapter().getPage(activity.getViewPager().getCurrentItem()).getPageId());
        View page = activity.getPagerAdapter().getPageById(3).getView();
        TextView log = page.findViewById(R.id.txtLog);
        assertTrue(AppHost.idleUntil(() -> log.getText().toString().contains("riadok prvy"), 5000));
        String text = log.getText().toString();
        // A lower index means shown first: the second line logged sits above the first.
        assertTrue(text, text.indexOf("riadok druhy") < text.indexOf("riadok prvy"));

        MyApp.logger.logMessage("riadok treti", 4);
        MyApp.logger.logMessage("riadok stvrty", 4);
        assertTrue(AppHost.idleUntil(() -> log.getText().toString().contains("riadok treti"), 5000));
        String live = log.getText().toString();
        // Nine characters come before the text of the newest line, so the fourth line is at the
        // very top, above the third.
        assertTrue(live, live.startsWith("riadok stvrty", 9) && live.indexOf("riadok stvrty") < live.indexOf("riadok treti"));
        // Splitting with limit -1 gives two parts only when the text occurs exactly once, so a
        // live line is not shown twice.
        assertEquals(live, 2, live.split("riadok stvrty", -1).length);
        assertEquals(live, 2, live.split("riadok treti", -1).length);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1486);
        fix.setLongitude(17.1077);
        fix.setAccuracy(8);
        fix.setSpeed(5);
        shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TextView speed = page.findViewById(R.id.txtSpeed);
        assertTrue(AppHost.idleUntil(() -> speed.getText().length() > 0, 5000));
        // 5 m/s times 3.6 gives 18 km/h.
        assertEquals("18 km/h", speed.getText().toString());
        // 48.1486° is 48° plus 0.1486 × 60 = 8.916', that is 8' and 0.916 × 60 = 54.96''. 17.1077°
        // gives 6' and 27.72'' the same way, and the accuracy 8.0 comes last.
        assertEquals("48°8'54.96'' - 17°6'27.72'' 8.0", ((TextView) page.findViewById(R.id.txtPosition)).getText().toString());
    }
}
