/*
 * Drives the ride-confirmation screen under Robolectric against the server inherited from
 * ServedApp. setUp signs up and starts the service. Each step sets the label on the static
 * LocalService.rideManager, builds a fresh screen with open(), acts on it and checks that the
 * screen finishes and which message reaches the server. The label has to be set before open(),
 * because the screen's text is read back right after it is built. The last step checks that a
 * blank label is shown with its own wording, and that a GPS fix after login closes the screen and
 * sends start.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.ServedApp;
import sk.belrator.cartracker.activities.RideAcceptationActivity;
import sk.belrator.cartracker.service.LocalService;

/** The acceptance screen shows the label; OK sends ride_params, Storno closes, a new ride closes it. */
@RunWith(RobolectricTestRunner.class)
public class RideAcceptationTest extends ServedApp {

    /**
     * Kept from setUp so the last step can log in and reach the service's LocationManager to
     * deliver the simulated fix.
     */
    private LocalService service;

    @Before
    public void setUp() throws Exception {
        AppHost.signUp();
        service = AppHost.startService();
    }

    private static RideAcceptationActivity open() {
        // setup() takes the activity through create, start and resume, so the message text is
        // filled in and the buttons respond when it is returned.
        return Robolectric.buildActivity(RideAcceptationActivity.class).setup().get();
    }

    @Test
    public void okSendsTheLabelStornoClosesAndANewRideClosesTheScreen() throws Exception {
        LocalService.rideManager.setLabel("Nitra - sklad");
        RideAcceptationActivity screen = open();
        assertEquals("Potvrdiť jazdu: Nitra - sklad?", ((TextView) screen.findViewById(R.id.txtMessage)).getText().toString());
        screen.findViewById(R.id.btnOk).performClick();
        assertTrue(screen.isFinishing());
        // The OK click finishes the screen at once, but the message reaches the server later, so
        // the test waits up to 5000 ms for it.
        assertNotNull(AppHost.awaitMessage(server, "ride_params;Nitra - sklad;", 5000));

        screen = open();
        screen.findViewById(R.id.btnStorno).performClick();
        assertTrue(screen.isFinishing());

        // A label of one space gets the same placeholder wording as an empty one, as the next
        // assertion shows.
        LocalService.rideManager.setLabel(" ");
        screen = open();
        assertEquals("Potvrdiť jazdu: (prázdne)?", ((TextView) screen.findViewById(R.id.txtMessage)).getText().toString());
        // The fix is delivered only after login. A fix with 5 m accuracy and speed 20 is expected
        // to start a ride, which closes the open screen and sends start.
        service.login();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.31);
        fix.setLongitude(18.09);
        fix.setAccuracy(5);
        fix.setSpeed(20);
        shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        RideAcceptationActivity last = screen;
        // Closing happens off the click path, so the test gives it up to 5000 ms.
        assertTrue(AppHost.idleUntil(last::isFinishing, 5000));
        assertNotNull(AppHost.awaitMessage(server, "start;", 5000));
    }
}
