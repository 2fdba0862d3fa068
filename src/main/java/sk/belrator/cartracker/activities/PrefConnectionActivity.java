/*
 * Shows the connection settings from pref_connection, keeps the summaries of text preferences
 * equal to their current values, and adds a connection-test preference. onCreate fills every
 * summary, registers the change listener and attaches the click listener that runs the test.
 * onDestroy removes the listener and cancels a test task that is still running.
 */
package sk.belrator.cartracker.activities;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import sk.belrator.cartracker.R;

/**
 * Nastavenia spojenia
 */
public class PrefConnectionActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * preference
     */
    Preference connectionTestPreference;

    /**
     * task pouzity pre testovanie pripajania
     */
    ConnectionTestTask connectionTestTask;

    /**
     * prebieha testovanie
     */
    public boolean testing;

    /**
     * updatne preferences o akcie zmena
     *
     * @param p
     */
    private void updateSummary(Preference p) {

        // Only EditTextPreference shows its value; other preference types, and null from keys not
        // on this screen, are left unchanged.
        if (p instanceof EditTextPreference) {

            EditTextPreference editTextPref = (EditTextPreference) p;

            p.setSummary(getText(R.string.current_value) + " : " + editTextPref.getText());
        }
    }

    /**
     * Updatne sumar - prida summary k preferences podla typu
     *
     * @param pg
     */
    private void updateSummaries(PreferenceGroup pg) {

        // Walks nested groups recursively, so preferences inside categories get summaries too.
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

        addPreferencesFromResource(R.xml.pref_connection);

        // inicializacia
        updateSummaries(getPreferenceScreen());

        // registracia listener
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // add click listener to button
        connectionTestPreference = findPreference("connection_test");
        // The layout must contain a preference with key "connection_test", or this call fails on
        // null.
        connectionTestPreference.setOnPreferenceClickListener(new TestConnectionClickListener(this));
    }

    /**
     * ubije task aj pri ukonceni activity
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        // Only a task in the RUNNING state is cancelled. cancel(true) lets the task's worker
        // thread be interrupted, and the reference is then dropped.
        if (connectionTestTask != null && connectionTestTask.getStatus() == AsyncTask.Status.RUNNING) {
            connectionTestTask.cancel(true);
        }

        connectionTestTask = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Preference p = findPreference(key);

        updateSummary(p);
    }
}
