/*
 * Signs up, starts the service and MainActivity, fills the fuel page and presses OK, then waits
 * for the TrackingServer to receive the fueling message. Afterwards it checks the stored VAT
 * percentage, the cleared form, the toast and the pager position.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.ServedApp;
import sk.belrator.cartracker.activities.MainActivity;

/** The fuel page splits the VAT out of the price, stores the VAT %, sends fueling, clears the form and goes back. */
@RunWith(RobolectricTestRunner.class)
public class FuelTest extends ServedApp {

    @Before
    public void setUp() throws Exception {
        AppHost.signUp();
        AppHost.startService();
    }

    @Test
    public void fuelingIsSentWithTheVatSplitAndTheFormClears() throws Exception {
        MainActivity activity = AppHost.startMain(null);
        activity.getViewPager().setCurrentItem(1);
        // The fuel page is found by its page id 4, not by its position in the pager.
        View page = activity.getPagerAdapter().getPageById(4).getView();
        TextView litres = page.findViewById(R.id.txtLitres);
        ((Spinner) page.findViewById(R.id.spnType)).setSelection(1);
        litres.setText("40");
        ((TextView) page.findViewById(R.id.txtPrice)).setText("55");
        ((TextView) page.findViewById(R.id.txtPercentageVAT)).setText("10");
        page.findViewById(R.id.chkCreditCard).performClick();
        page.findViewById(R.id.btnOk).performClick();

        String fueling = AppHost.awaitMessage(server, "fueling;", 5000);
        assertNotNull(fueling);
        // A price of 55 with 10 % VAT splits into 55 / 1.1 = 50.0 net and 5.0 VAT. The fields are
        // the spinner index 1, the litres, price, net, VAT, percentage and the credit card flag,
        // and the field after the last semicolon is not compared.
        assertEquals("fueling;1;40.0;55.0;50.0;5.0;10.0;true", fueling.substring(0, fueling.lastIndexOf(';')));
        assertEquals("10", MyApp.getPreferences().getString("app.percentage_vat", null));
        assertEquals("", litres.getText().toString());
        assertEquals("Odoslané", AppHost.lastToast());
        // Item 0 shows the pager went back from the fuel page.
        assertEquals(0, activity.getViewPager().getCurrentItem());
    }
}
