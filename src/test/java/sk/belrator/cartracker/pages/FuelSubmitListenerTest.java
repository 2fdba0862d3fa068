/*
 * Fills the fuel form (page id 4) one field at a time and presses OK after each change. Validation
 * reports the first empty field in the order VAT, litres, price, each with its own toast, and then
 * rejects a litres value that does not parse. Each step fills the previous field again, so only
 * one error is present at a time. At the end no fueling message is queued and the bad input is
 * still in the field.
 */
package sk.belrator.cartracker.pages;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.ServedApp;

/** The fuel form's checks: VAT %, litres, price in that order, each empty one with its toast, a number that does not parse, and nothing sent. */
@RunWith(RobolectricTestRunner.class)
public class FuelSubmitListenerTest extends ServedApp {

    @Before
    public void setUp() throws Exception {
        AppHost.signUp();
        AppHost.startService();
    }

    @Test
    public void eachEmptyFieldStopsTheSubmitWithItsToast() {
        FuelPage page = (FuelPage) AppHost.startMain(null).getPagerAdapter().getPageById(4);
        View ok = page.getView().findViewById(R.id.btnOk);
        // VAT is the only empty field, so its toast comes first even though litres and price are
        // valid.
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

        page.priceInput.setText("60");
        // "." is not empty, so it passes the empty check, but it does not parse as a number.
        page.litresInput.setText(".");
        ok.performClick();
        assertEquals("Neplatné zadanie", AppHost.lastToast());

        // An empty fueling buffer shows that none of the four presses got past validation.
        Cursor queued = MyApp.storage.queryBuffer(new String[] {"fueling"});
        assertEquals(0, queued.getCount());
        queued.close();
        // The form keeps the invalid text rather than clearing it.
        assertEquals(".", page.litresInput.getText().toString());
    }
}
