/*
 * Shows the shift settings from pref_calendar and shows the current value of each text or time
 * preference as its summary. onCreate fills every summary by walking the preference tree; after
 * that each shared-preference change refreshes only the changed key. The listener is added in
 * onCreate and removed in onDestroy.
 */
package sk.belrator.cartracker.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import sk.belrator.cartracker.R;
import sk.belrator.cartracker.TimePreference;

/**
 * Nastavenia pre smenu
 *
 */
public class PrefCalendarActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Updatne preferences o akcie zmena
     * @param preference
     */
    private void updateSummary(Preference preference) {

        // Only EditTextPreference and TimePreference get a summary. Other types keep their XML
        // summary, and null, from a key not on this screen, matches neither check.
        if (preference instanceof EditTextPreference) {

            EditTextPreference editTextPreference = (EditTextPreference) preference;

            preference.setSummary(getText(R.string.current_value) + " : " + editTextPreference.getText());

        } else if (preference instanceof TimePreference) {

            TimePreference timePreference = (TimePreference) preference;

            preference.setSummary(getText(R.string.current_value) + " : " + timePreference.getTime());
        }
    }

    /**
     * Updatne sumar - prida summary k preferences podla typu
     * @param pg
     */
    private void updateSummaries(PreferenceGroup pg) {

        // Recursion reaches preferences in nested categories; groups themselves get no summary.
        for (int i = 0; i < pg.getPreferenceCount(); i++) {

            Preference p = pg.getPreference(i);

            if (p instanceof PreferenceGroup) {

                updateSummaries((PreferenceGroup) p);

            } else {

                updateSummary(p);
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_calendar);

        // inicializacia
        updateSummaries(getPreferenceScreen());

        // registracia listener-a
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // The changed key may belong to another screen, in which case findPreference gives null
        // and nothing is updated.
        Preference preference = findPreference(key);

        updateSummary(preference);
    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
