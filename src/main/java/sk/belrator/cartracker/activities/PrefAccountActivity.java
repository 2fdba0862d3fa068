/*
 * Shows the account preferences from pref_account and gives each leaf preference a summary. In
 * onCreate it walks the whole preference tree once; after that it updates only the changed key on
 * each shared-preference change. The change listener is registered in onCreate and removed in
 * onDestroy.
 */
package sk.belrator.cartracker.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import sk.belrator.cartracker.R;

/**
 * Nastavenia Account
 */
public class PrefAccountActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Updatne preferences o akcie zmena
     * @param preference
     */
    private void updateSummary(Preference preference) {

        // The "app.password" check comes first, so this key gets the fixed summary_pwd text even
        // if it is an EditTextPreference, and its value is never shown. A null preference, such as
        // a key not on this screen, fails both branches and is ignored.
        if (preference != null && preference.getKey() != null && preference.getKey().equals("app.password")) {

            preference.setSummary(getText(R.string.summary_pwd));

        } else if (preference instanceof EditTextPreference) {

            EditTextPreference editTextPreference = (EditTextPreference) preference;

            preference.setSummary(getText(R.string.current_value) + " : " + editTextPreference.getText());
        }
    }

    /**
     * Updatne sumar - prida summary k preferences podla typu
     *
     * @param pg
     */
    private void updateSummaries(PreferenceGroup pg) {

        // Descends into nested groups recursively; groups themselves get no summary, only their
        // leaves.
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

        addPreferencesFromResource(R.xml.pref_account);

        // inizializovat
        updateSummaries(getPreferenceScreen());

        // registracia listener
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // findPreference returns null for keys changed elsewhere that are not on this screen;
        // updateSummary ignores them.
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
