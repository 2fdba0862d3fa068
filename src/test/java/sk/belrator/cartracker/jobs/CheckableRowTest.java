/*
 * Builds a MyRelativeLayout that has children by inflating page_main through a LayoutInflater
 * whose factory swaps the RadioGroup element for MyRelativeLayout. The test then toggles the row
 * and checks that both radio buttons follow it.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import sk.belrator.cartracker.MyRelativeLayout;
import sk.belrator.cartracker.R;

/** A MyRelativeLayout row, inflated from XML, passes its checked state to every Checkable in it. */
@RunWith(RobolectricTestRunner.class)
public class CheckableRowTest {

    @Test
    public void checkingTheRowChecksEveryCheckableInside() {
        Context context = RuntimeEnvironment.getApplication();
        // No layout of the app holds the row, so the main page's radio group is inflated as one.
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context c, AttributeSet attrs) {
                // The parent-aware call goes to the three-argument one, so both paths swap the
                // same element.
                return onCreateView(name, c, attrs);
            }

            @Override
            public View onCreateView(String name, Context c, AttributeSet attrs) {
                // Returning null makes the inflater build every other element itself, so the radio
                // buttons keep their normal type.
                return name.equals("RadioGroup") ? new MyRelativeLayout(c, attrs) : null;
            }
        });
        View page = inflater.inflate(R.layout.page_main, null);
        MyRelativeLayout row = page.findViewById(R.id.radioGroup);
        RadioButton business = page.findViewById(R.id.radioBusiness);
        RadioButton personal = page.findViewById(R.id.radioPrivate);

        row.setChecked(true);
        // Both buttons end up checked at once, which a RadioGroup would not allow, so the state
        // comes from the row.
        assertTrue(row.isChecked() && business.isChecked() && personal.isChecked());
        row.setChecked(false);
        assertFalse(row.isChecked() || business.isChecked() || personal.isChecked());
    }
}
