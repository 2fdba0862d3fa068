/*
 * Runs settings files through PrefManagerActivity's static helpers: parsePrefsFile returns the
 * accepted key/value pairs, loadPrefsFile writes them into MyApp's preferences with their types,
 * and savePrefsFile writes known keys back out. The files live in the data folder under
 * MyApp.appDataDir, which setUp creates before any file is written.
 */
package sk.belrator.cartracker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.MyApp;

/** Reading and writing settings files: `key = value` lines, comments, blank and invalid lines, unknown keys. */
@RunWith(RobolectricTestRunner.class)
public class PrefManagerActivityTest {

    private final File data = new File(MyApp.appDataDir + "data/");

    @Before
    public void setUp() {
        AppHost.prepareDevice(22007);
        data.mkdirs();
    }

    @Test
    public void parsingKeepsKnownKeyValueLinesAndLoadingStoresTypedNonBlankValues() throws Exception {
        // The lines are joined with CRLF, so the parser has to accept Windows line ends.
        Files.writeString(new File(data, "rules.cfg").toPath(), String.join("\r\n",
                "* ride.start = 99", "ride.stop = 5", "   ", "ride.start =", "gps.city.distance = 1=2",
                "no equals sign", "bogus.key = 1", "connection.gprs_off = TRUE", "connection.ip =   ",
                "  account.email=jana@fleet.test  "));
        // Going by this expectation, the starred line, the blank line, a line that ends right
        // after '=', a value holding a second '=', a line without '=' and an unknown key are
        // dropped, while a value of only spaces stays as an empty string and the spaces around
        // keys and values are trimmed.
        Map<String, String> expected = new TreeMap<>(Map.of("ride.stop", "5", "connection.gprs_off", "TRUE",
                "connection.ip", "", "account.email", "jana@fleet.test"));
        assertEquals(expected, PrefManagerActivity.parsePrefsFile("rules.cfg"));

        assertTrue(PrefManagerActivity.loadPrefsFile("rules.cfg"));
        SharedPreferences prefs = MyApp.getPreferences();
        assertEquals("5", prefs.getString("ride.stop", null));
        // The text TRUE is stored as a boolean, not as a string.
        assertTrue(prefs.getBoolean("connection.gprs_off", false));
        // The empty connection.ip is not stored, so the preference still reads a non-empty
        // address.
        assertEquals("127.0.0.1", prefs.getString("connection.ip", null));
        assertFalse(prefs.contains("bogus.key") || prefs.contains("ride.start"));
        // A file that does not exist makes loading report false.
        assertFalse(PrefManagerActivity.loadPrefsFile("missing.cfg"));
    }

    @Test
    public void savingWritesOnlyKnownKeysThatLoadBackWithTheirTypes() throws Exception {
        MyApp.getPreferences().edit().putBoolean("connection.gprs_off", true).putString("ride.start", "40")
                .putString("app.password", "tajne").commit();
        assertTrue(PrefManagerActivity.savePrefsFile("round.cfg"));
        // The password preference is never written to the file.
        assertFalse(Files.readString(new File(data, "round.cfg").toPath()).contains("tajne"));
        // Clearing everything before loading proves the values that follow come from the file.
        MyApp.getPreferences().edit().clear().commit();
        // After the round trip the boolean and the string come back with their own types, and the
        // password stays absent.
        assertTrue(PrefManagerActivity.loadPrefsFile("round.cfg"));
        assertTrue(MyApp.getPreferences().getBoolean("connection.gprs_off", false));
        assertEquals("40", MyApp.getPreferences().getString("ride.start", null));
        assertFalse(MyApp.getPreferences().contains("app.password"));
    }
}
