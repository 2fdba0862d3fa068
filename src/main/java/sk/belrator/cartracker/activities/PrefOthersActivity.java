/*
 * Preference screen built from pref_others that shows the current value of each text or list
 * preference as its summary. onCreate fills every summary by walking the preference tree and then
 * registers for changes, so a changed key refreshes only its own summary; onDestroy unregisters.
 */
package sk.belrator.cartracker.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import sk.belrator.cartracker.R;

public class PrefOthersActivity 
	extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Update summary informacie o aktualnej hodnote nastavenia
	 */
	private void updateSummary(
		Preference p) {
        if (p instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) p;
            p.setSummary(getText(R.string.current_value) + " : " + editTextPref.getText());
        } else if (p instanceof ListPreference) {
            ListPreference listPref = (ListPreference) p;
            // A list preference shows its display entry rather than the stored value.
            p.setSummary(getText(R.string.current_value) + " : " + listPref.getEntry());
        }
	}

	/**
	 * Vytiahne vsetky nastavenia a zobrazi ich sumarny stav v zalozke
	 */
	private void updateSummaries(
		PreferenceGroup root) {
		// Recursion into categories and nested screens gives each leaf preference a summary.
		for (int i=0; i< root.getPreferenceCount(); i++) {
	        Preference p = root.getPreference(i);
	        if (p instanceof PreferenceGroup) {
	        	updateSummaries((PreferenceGroup)p);
	        } else {
	        	updateSummary(p);
	        }
		}
	}

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_others);
        updateSummaries(getPreferenceScreen());
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
	@Override
	public void onSharedPreferenceChanged(
		SharedPreferences changedSharedPreferences,
		String key) {
		// findPreference returns null for a key that is not on this screen, and updateSummary then
		// does nothing, since instanceof is false for null.
		updateSummary(findPreference(key));
	}

    @Override
    protected void onDestroy() {
        // Registered in onCreate.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
