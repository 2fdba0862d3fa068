/*
 * Stores the ride purpose under "ride.purpose" in shared preferences whenever the radio group's
 * selection changes: 0 when the given button is checked, 1 for any other choice. checkedId is
 * ignored, and commit() writes synchronously before the method returns.
 */
package sk.belrator.cartracker.pages;

import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import sk.belrator.cartracker.MyApp;

final class PurposeChangeListener implements RadioGroup.OnCheckedChangeListener {

    final MainPage page;
    private final RadioButton purposeButton;


    PurposeChangeListener(MainPage mainPage, RadioButton button) {
        page = mainPage;
        purposeButton = button;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radiogroup, int checkedId) {

        int purpose = purposeButton.isChecked() ? 0 : 1;
        SharedPreferences.Editor editor = MyApp.getPreferences().edit();
        editor.putInt("ride.purpose", purpose);
        editor.commit();
    }

}
