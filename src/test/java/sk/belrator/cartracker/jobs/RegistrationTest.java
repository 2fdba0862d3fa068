/*
 * Starts the service without signing up, so MainActivity offers only the sign-up page. The test
 * enters an email, goes on, waits for the Sign up button and presses it, then checks what the
 * TrackingServer received and what the activity and preferences show.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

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

/** The start opens the sign-up page; signing up stores the server's ids and shows the main and fuel pages. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends ServedApp {

    @Before
    public void setUp() throws Exception {
        AppHost.startService();
    }

    @Test
    public void signUpStoresTheServersIdsAndOpensTheMainAndFuelPages() throws Exception {
        MainActivity activity = AppHost.startMain(null);
        assertEquals(1, activity.getPagerAdapter().getCount());
        // Page id 2 is the sign-up page, and before registration it is the only one.
        assertEquals(2, activity.getPagerAdapter().getPage(0).getPageId());

        ((EditText) activity.findViewById(R.id.txtEmail)).setText("jana.mrkvova@fleet.test");
        activity.findViewById(R.id.btnNext).performClick();
        Button signUp = activity.findViewById(R.id.btnSignUp);
        // The button becomes enabled only later, so it is polled instead of clicked at once.
        assertTrue(AppHost.idleUntil(signUp::isEnabled, 5000));
        signUp.performClick();

        String login = server.awaitMessage("login;", 5000);
        assertNotNull(login);
        // The login message carries the email as a whole field and ends with -1.
        assertTrue(login, login.contains(";jana.mrkvova@fleet.test;") && login.endsWith(";-1"));
        // The fuel page, id 4, appears once the reply is handled, with the main page, id 0, first.
        assertTrue(AppHost.idleUntil(() -> activity.getPagerAdapter().getPageById(4) != null, 5000));
        assertEquals(0, activity.getPagerAdapter().getPage(0).getPageId());
        // The stored driver name is the part of the email before the @.
        assertEquals("jana.mrkvova", MyApp.getPreferences().getString("login.driver_name", null));
        assertTrue(AppUtils.isLoggedIn());
    }
}
