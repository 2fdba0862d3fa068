package sk.belrator.cartracker.pages;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.stub.TrackingServer;

/** The fuel form's checks: VAT %, litres, price in that order, each empty one with its toast, and nothing sent. */
@RunWith(RobolectricTestRunner.class)
public class FuelSubmitListenerTest {

    private TrackingServer server;

    @Before
    public void setUp() throws Exception {
        server = new TrackingServer(0).start();
        AppHost.prepareDevice(server.getPort());
        AppHost.signUp();
        AppHost.startService();
    }

    @After
    public void tearDown() {
        AppHost.shutDown();
        server.stop();
    }

    @Test
    public void eachEmptyFieldStopsTheSubmitWithItsToast() {
        FuelPage page = (FuelPage) AppHost.startMain(null).getPagerAdapter().getPageById(4);
        View ok = page.getView().findViewById(R.id.btnOk);
        page.vatPercentInput.setText("");
        page.litresInput.setText("40");
        page.priceInput.setText("60");
        ok.performClick();
        assertEquals("Zadajte sadzbu DPH", AppHost.lastToast());

        page.vatPercentInput.setText("20");
        page.litresInput.setText("");
        ok.performClick();
        assertEquals("Zadajte počet litrov", AppHost.lastToast());

        page.litresInput.setText("40");
        page.priceInput.setText("");
        ok.performClick();
        assertEquals("Zadajte cenu", AppHost.lastToast());

        Cursor queued = MyApp.storage.queryBuffer(new String[] {"fueling"});
        assertEquals(0, queued.getCount());
        queued.close();
        assertEquals("40", page.litresInput.getText().toString());
    }
}
