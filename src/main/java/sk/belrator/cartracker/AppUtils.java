/*
 * Static helpers shared across the app, mostly thin getters and setters over
 * MyApp.getPreferences(), where many numeric settings are stored as strings and parsed on each
 * call and writes use commit. Others build the launcher intent and the password field, format
 * coordinates and durations, and read and write text files under MyApp.appDataDir after
 * isSdCardMounted confirms storage. They also switch mobile data by API level and persist one
 * Location per id, where saveLocation and loadLocation share the same key scheme.
 */
package sk.belrator.cartracker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputType;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import sk.belrator.cartracker.activities.MainActivity;

public final class AppUtils {

	/**
	 * Vytvara intent pre spustenie aplikacie
	 * sluzi napr. u klasicke zobrazenie notifikacie
	 */
	public static Intent createLauncherIntent() {
		// vital: Intent sa vzdy vytvara tu, neukladat si instanciu do premennej jedneho konkretneho Intentu!
        Intent intent = new Intent(MyApp.appContext, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK is required when the intent is started from a non-activity context such as
		// MyApp.appContext or a PendingIntent; together with ACTION_MAIN and CATEGORY_LAUNCHER it
		// opens MainActivity the way a launcher tap does.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}
	
	/**
	 * Vytvori policko pre password
	 */
	public static LinearLayout createPasswordField(Context context) {
		EditText editText = new EditText(context);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		// Keep this equal to the unchecked value in PasswordVisibilityListener, or toggling the
		// checkbox off gives a different input type.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editText.setHint(context.getText(R.string.password));
		CheckBox checkBox = new CheckBox(context);
		checkBox.setText(R.string.show_password);
		// The listener swaps the input type between hidden and visible password and keeps the
		// cursor at the end of the text.
		checkBox.setOnCheckedChangeListener(new PasswordVisibilityListener(editText));
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.addView(editText);
		view.addView(checkBox);
		return view;
	}
	
	/**
	 * Formatuje suradnice na stupne, minuty a sekundy
	 */
	public static String formatCoordinate(double value) {
		 DecimalFormat df = new DecimalFormat("00.00");
		 // Uses floor, not truncation, so 48.5 gives 48°30'00.00''. For -17.25, degrees become -18
		 // and minutes 45, because the fraction is measured up from the floor.
		 int degrees = (int) Math.floor(value);
		 double temp = (value - degrees) * 60D;
		 int minutes = (int) Math.floor(temp);
		 temp = (temp - minutes) * 60D;
		 double sec = temp;
		 // DecimalFormat uses the default locale's decimal separator, so a comma is replaced to
		 // keep a dot in every locale; seconds keep two integer digits and two decimals.
		 String result = String.valueOf(degrees) + "°" + String.valueOf(minutes) + "'" +
				df.format(sec).replace(",", ".") + "''";
		 return result;
	}
	
	/**
	 * Formatuje dlzku jazdy z milisekund na format dni:hh:mm
	 */
	public static String formatDuration(long millis) {
		long days, hours, minutes;
		DecimalFormat df = new DecimalFormat("00");
		StringBuilder sb = new StringBuilder();
		// Integer division per unit, so seconds are dropped, not rounded. For example, 90,061,000
		// ms gives days 1, and the remainder 4,061,000 gives hours 1 and minutes 7, shown as 1,
		// the singular day text and 01:07.
		days = millis / (24 * 60 * 60 * 1000);
		hours = (millis % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
		minutes = (millis % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000) / (60 * 1000);
		// Under one day only hh:mm is shown, so 3,720,000 ms gives 01:02; because hours are taken
		// modulo a day, they never exceed 23.
		if (days > 0) {
			// The day word comes from resources, with R.string.day only for exactly one day; no
			// separator is added here, so any spacing must be in those strings.
			sb.append(days)
				.append(days == 1 ? MyApp.appContext.getText(R.string.day).toString() : MyApp.appContext.getText(R.string.days).toString()) //days > 1
				.append(df.format(hours))
				.append(":")
				.append(df.format(minutes));
		} else { //days == 0
			sb
				.append(df.format(hours))
				.append(":")
				.append(df.format(minutes));
		}
		return sb.toString();
	}
	/**
	 * Nacita neprazdne riadky suboru z MyApp.appDataDir, riadky zacinajuce
	 * commentPrefix vynecha; pri append vracia riadky v opacnom poradi
	 */
	public static ArrayList<String> readLines(String fileName, boolean append, String commentPrefix) {
		ArrayList<String> list = new ArrayList<>();
		// When storage is not mounted, a toast is shown and an empty list is returned.
		if (isSdCardMounted(true)) {
			File file = new File(MyApp.appDataDir, fileName);
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				String line;
				while ((line = br.readLine()) != null) {
					// Comment lines are tested on the trimmed text, but kept lines are stored
					// untrimmed.
					if (commentPrefix != null && line.trim().startsWith(commentPrefix)) {
						//ignored
						continue;
					}
					if (line.trim().length() > 0) {
						if (append) {
							// Inserting at index 0 reverses file order, so lines a, b, c give [c,
							// b, a].
							list.add(0, line);
						} else {
							list.add(line);
						}
					}
				}
			} catch (IOException e) {
				// A missing file throws FileNotFoundException, an IOException, so it ends up here
				// and the lines read so far, possibly none, are returned.
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * Nacita z SharedPreferences hodnoty a vlozi ich do objektu p
	 * @throws LocationException ak su obe suradnice nulove
	 */
	public static void loadLocation(int locationId, Location p) throws LocationException {
		// Keys are the id followed by the field name, so id 3 reads 3location.latitude; they must
		// match saveLocation. A missing time defaults to now.
		p.setTime(MyApp.getPreferences().getLong(String.valueOf(locationId) + "location.date", getNow()));
		// Coordinates are stored as float, so loaded values carry only float precision.
		p.setLatitude(MyApp.getPreferences().getFloat(String.valueOf(locationId) + "location.latitude", 0));
		p.setLongitude(MyApp.getPreferences().getFloat(String.valueOf(locationId) + "location.longitude", 0));
		p.setSpeed(MyApp.getPreferences().getFloat(String.valueOf(locationId) + "location.speed", 0));
		p.setBearing(MyApp.getPreferences().getFloat(String.valueOf(locationId) + "location.bearing", 0));
		p.setAccuracy(MyApp.getPreferences().getFloat(String.valueOf(locationId) + "location.accuracy", 1));
		// Missing keys default to 0, so an id that was never saved also ends in this exception;
		// the fields of p are already overwritten when it is thrown.
		if (p.getLatitude() == 0D && p.getLongitude() == 0D) {
			throw new LocationException("LocationId: " + String.valueOf(locationId) + ". Nulove suradnice dlzky a sirky");
		}
	}
	/**
	 * Nastavi aktivite, aby sa virtualna klavesnica pri zobrazeni vzdy skryla.
	 */
	public static void configureSoftInput(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
	}
	/**
	 * Persistentne ulozi parameter email
	 */
	public static void saveEmail(String email) {
		SharedPreferences.Editor editor = MyApp.getPreferences().edit();
		editor.putString("account.email", email);
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here.
		editor.commit();
	}
	/**
	 * Prepina data k mobilnemu operatoru on/off
	 */
	public static void setMobileDataEnabled(boolean enabled) {
		// There are three mechanisms by API level: below 9 the telephony service's internal
		// interface, 9 to 20 the connectivity service's internal setter, and from 21 only the
		// settings screen.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			//API levels 1-8
			TelephonyManager telephonyService = (TelephonyManager)MyApp.appContext.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// getITelephony is not public, so it is found by reflection and made accessible;
				// enableDataConnectivity or disableDataConnectivity is then invoked on the object
				// it returns.
				final Class<?> telephonyManager = Class.forName(telephonyService.getClass().getName());
				final Method getITelephony = telephonyManager.getDeclaredMethod("getITelephony");
				getITelephony.setAccessible(true);
				final Object ITelephony = getITelephony.invoke(telephonyService);
				final Class<?> ITelephonyClass = Class.forName(ITelephony.getClass().getName());
				final Method methodToBeInvoked;
				if (enabled) {
					methodToBeInvoked = ITelephonyClass.getDeclaredMethod("enableDataConnectivity");
				} else {
					methodToBeInvoked = ITelephonyClass.getDeclaredMethod("disableDataConnectivity");
				}
				methodToBeInvoked.setAccessible(true);
				methodToBeInvoked.invoke(ITelephony);
			} catch (Exception e) {
				// Any reflection failure is logged at level 3 and swallowed, so callers get no
				// signal that data was not switched.
				e.printStackTrace();
				MyApp.logger.logMessage("Chyba v metode MyAppUtils.setMobileDataEnabled", 3);
				MyApp.logger.logMessage(e.getMessage(), 3);
			}
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			//API levels 9,10,11,12,13,14,15,16,17,18,19,20
			ConnectivityManager gingerbread = (ConnectivityManager) MyApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				// mService is the connectivity manager's internal service object; its
				// setMobileDataEnabled(boolean) is invoked with enabled.
				Field connectivityManagerField = Class.forName(gingerbread.getClass().getName()).getDeclaredField("mService");
				connectivityManagerField.setAccessible(true);
				Object connectivityManager = connectivityManagerField.get(gingerbread);
				Method setMobileDataEnabledMethod = Class.forName(connectivityManager.getClass().getName()).getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
				setMobileDataEnabledMethod.setAccessible(true);
				setMobileDataEnabledMethod.invoke(connectivityManager, enabled);
			} catch (Exception e) {
				e.printStackTrace();
				MyApp.logger.logMessage("Chyba v metode MyAppUtils.setMobileDataEnabled", 3);
				MyApp.logger.logMessage(e.getMessage(), 3);
			}
		} else {
			//API level 21+ - otvori nastavenia vyuzitia dat
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// From API 21 enabled is not used: the user is sent to the data usage settings screen
			// to switch data manually.
			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MyApp.appContext.startActivity(intent);
		}	
	}
	/**
	 * Ulozi riadky zoznamu do suboru v adresari data/ na SD karte
	 */
	public static boolean saveListToSdCard(String fileName, ArrayList<String> list) {
		// Returns false, with a toast, if storage is not mounted, before any directory is created.
		if (!isSdCardMounted(true)) {
			return false;
		}
		File fileDir;
			// The string join places files in a data/ directory inside appDataDir, while readLines
			// resolves names directly in appDataDir, so reading a saved list back needs data/ in
			// the name.
			fileDir = new File(MyApp.appDataDir + "data/");
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File file = new File(fileDir, fileName);
		// false truncates any existing file. The writer uses the platform default charset. Each
		// line ends with CRLF. Both are closed on the way out, after an error too.
		try (FileOutputStream fos = new FileOutputStream(file, false);
				OutputStreamWriter w = new OutputStreamWriter(fos)) {
			for (String line : list) {
				w.write(line + "\r\n");
				w.flush();
			}
			w.close();
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			MyApp.logger.logMessage("saveListToSdCard:" + e.getMessage(), 3);
			e.printStackTrace();
		} catch (Exception e1) {
			MyApp.logger.logMessage("saveListToSdCard:" + e1.getMessage(), 3);
			e1.printStackTrace();
		}
		return false;
	}
	/**
	 * Persistentne ulozi objekt Location p
	 */
	public static void saveLocation(int locationId, Location p) {
		SharedPreferences.Editor editor = MyApp.getPreferences().edit();
		// The stored time is the save time from getNow, not p.getTime().
		editor.putLong(String.valueOf(locationId) + "location.date", getNow());
		// Narrowed to float to fit SharedPreferences; loadLocation reads them back with getFloat
		// under the same keys.
		editor.putFloat(String.valueOf(locationId) + "location.latitude", (float)p.getLatitude());
		editor.putFloat(String.valueOf(locationId) + "location.longitude", (float)p.getLongitude());
		editor.putFloat(String.valueOf(locationId) + "location.speed", p.getSpeed());
		editor.putFloat(String.valueOf(locationId) + "location.bearing", p.getBearing());
		editor.putFloat(String.valueOf(locationId) + "location.accuracy", p.getAccuracy());
		editor.commit();
	}
	/**
	 * Zisti, ci je k dispozicii datove pripojenie
	 */
	public static boolean isConnected() {
		// Below API 9 only mobile data counts, via the telephony data state; from 9 on, any active
		// network that is connected or connecting counts.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			TelephonyManager telephonyService = (TelephonyManager)MyApp.appContext.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyService.getDataState() == TelephonyManager.DATA_CONNECTED;
		} else {
			ConnectivityManager connectivityService = (ConnectivityManager)MyApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = connectivityService.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no active network, which yields
			// false.
			if (ni != null && ni.isConnectedOrConnecting()) {
				return true;
			}
			return false;
		}	
	}
	/**
	 * Reportuje, ci je karta pripojena
	 */
	public static boolean isSdCardMounted(boolean reportError) {
		String state = Environment.getExternalStorageState();
		boolean isMounted = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isMounted = true;
		} else {
			// Logged at level 5 on every failed check; the toast depends on reportError.
			MyApp.logger.logMessage("SD karta je nedostupna", 5);
			if (reportError) {
				StyledToast.create(MyApp.appContext, R.string.sd_card_not_mounted).show();
			}
		}
		return isMounted;
	}

	public static Long getDriverId() {
		String v = MyApp.getPreferences().getString("login.driver_id", "");
		// A blank or missing value gives null; otherwise it is parsed as a number, and a
		// non-numeric value throws NumberFormatException.
		return (v.trim().length() == 0) ? null : Long.parseLong(v);
	}
	public static void setMainActivityRunning(boolean running) {
		SharedPreferences.Editor editor = MyApp.getPreferences().edit();
		editor.putBoolean("app.mainactivity_running", running);
		editor.commit();
	}

	public static Long getCarId() {
		String v = MyApp.getPreferences().getString("login.car_id", "");
		return (v.trim().length() == 0) ? null : Long.parseLong(v);
	}

	public static void setMonitoring(boolean running) {
		SharedPreferences.Editor editor = MyApp.getPreferences().edit();
		editor.putBoolean("app.monitoring", running);
		editor.commit();
	}


	public static boolean isLoggedIn() {
		return (getDriverId() != null) && (getCarId() != null);
	}



	public static int getRideStopMinutes() {
		// The setting is kept as a string and parsed on each call; a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(MyApp.getPreferences().getString("ride.stop", "10"));
	}
	public static int getRideStopMillis() {
		// The default of 10 minutes gives 600,000 ms.
		return getRideStopMinutes() * 60 * 1000;
	}

	public static String getServerIp() {
		return MyApp.getPreferences().getString("connection.ip", "203.0.113.10");
	}
	public static Integer getServerPort() {
		String v = MyApp.getPreferences().getString("connection.port", "22007");
		// A blank port becomes 0 instead of failing to parse; the default is 22007.
		return Integer.parseInt((v.trim().length() == 0) ? "0" : v);
	}

	public static int getNotificationCount() {
		return Integer.parseInt(MyApp.getPreferences().getString("gps.notification_count", "0"));
	}
	public static int getMinTime() {
		return Integer.parseInt(MyApp.getPreferences().getString("gps.min_time", "0"));
	}

	public static boolean isPowerSensitive() {
		return MyApp.getPreferences().getBoolean("app.power_sensitive", false);
	}

	public static boolean isSilentMode() {
		return MyApp.getPreferences().getBoolean("service.silentmode", true);
	}

	public static int getDialogButtonFontSize() {
		return Integer.parseInt(MyApp.getPreferences().getString("ui.fonts.dialog_buttons", "22"));
	}

	public static boolean isMainActivityRunning() {
		return MyApp.getPreferences().getBoolean("app.mainactivity_running", false);
	}

	public static String getPassword() {
		return MyApp.getPreferences().getString("app.password", "");
	}

	public static String getDeviceId() {
		String id = ((TelephonyManager)MyApp.appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (id == null) {
		    // Falls back to ANDROID_ID when the telephony id is null, parsing it as hexadecimal
		    // and returning it in decimal; a non-hex value throws NumberFormatException.
		    id = Settings.Secure.getString(MyApp.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		    BigInteger v = new BigInteger(id, 16);
		    id = String.valueOf(v);
		}
		return id.trim();
	}

	public static String getEmail() {
		return MyApp.getPreferences().getString("account.email", "");
	}
	
	public static String getUserId() {
		return MyApp.getPreferences().getString("login.user_id", null);
	}

	/**
	 * Vracia DPH v percentach
	 */
	public static Float getVatPercentage() {
		String v = MyApp.getPreferences().getString("app.percentage_vat", null);
		if (v == null) {
			v = "20";
		}
		// 20 is the result both when the setting is missing and when it does not parse.
		Float f = 20F;
		try {
			f = Float.parseFloat(v);
		} catch (NumberFormatException e) {
			//ignor
		}
		return f;
	}
	/**
	 * Vracia ulozenu predvolenu hodnotu ucelu jazdy
	 */
	public static int getRidePurpose() {
		return MyApp.getPreferences().getInt("ride.purpose", 0);
	}

	public static long getNow() {
		return (new Date()).getTime();
	}
	public static Date getNowDate() {
		return new Date(getNow());
	}
}
