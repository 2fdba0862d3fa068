/*
 * Application subclass that fills the static fields the rest of the app reads when the process
 * starts: the context, logger, sound pool, notification helper, database and version name. It then
 * starts LocalService if that service's running flag is false. These fields are null until
 * onCreate runs, so code that reads them, such as getPreferences with appContext, must run after
 * the Application is created.
 */
package sk.belrator.cartracker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.io.File;

import sk.belrator.cartracker.service.FileLogger;
import sk.belrator.cartracker.service.LocalService;
import sk.belrator.cartracker.service.db.CarTrackerDatabase;

public class MyApp extends Application  {

	public static CarTrackerDatabase storage;
	public static NotificationHelper notifications;
	public static FileLogger logger;
	public static long serverTimeOffset;
	public static Context appContext;
	public static String appVersion;
	public static SoundPool soundPool;
	public static TextToSpeech textToSpeech;
	public static final String appDataDir = Environment.getExternalStorageDirectory() + "/tdcs/cartracker/";
	private static MyApp instance;
	/**
	 * Any value above zero makes isUnlocked return true even when a password is set.
	 */
	public static int suspendCount = 0;
	
	/**
	 * Unlocked when the stored password is blank or suspendCount is positive.
	 */
	public static boolean isUnlocked() {
		if (AppUtils.getPassword().trim().length() == 0) {
			return true;
		}
		if (suspendCount > 0) {
			return true;
		}
		return false;
	}
	
	public static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		MyApp.appContext = getApplicationContext();
		// Created before the sounds load, because a missing sound file is logged.
		MyApp.logger = new FileLogger();
				
		// The pool plays up to 10 streams at once on the music stream.
		SoundPool tmpSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		
		int streamId;
		for (Sound sound : Sound.values())	{
			if (sound.filePath != null) {
				if (new File(sound.filePath).exists()) {
					streamId = tmpSoundPool.load(sound.filePath, 1);						
				} else {
					// -1 marks a sound that could not be loaded; SoundPlayer.play skips any sound
					// with this id.
					streamId = -1;
					logger.logMessage(
							"Subor " + sound.filePath  + " neexistuje", 5						
							);
				}
			} else {
				// Sounds without a file path load from their raw resource id instead.
				streamId = tmpSoundPool.load(MyApp.appContext, sound.resourceId, 1);
			}
			
			sound.streamId = streamId;
			// logTag stays null for a sound that failed to load; a loaded sound with id 3 gets
			// "[3]".
			if (sound.streamId >= 0) {
				sound.logTag = "[" + sound.streamId + "]";
			}
		}
		// The shared field is assigned only after every sound has been queued for loading.
		MyApp.soundPool = tmpSoundPool;

		MyApp.notifications = new NotificationHelper();
		MyApp.storage = new CarTrackerDatabase(MyApp.appContext);
		try {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, appVersion stays null.
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		
		logger.logMessage("Aplikacia spustena", 7);
		logger.logMessage("Verzia SDK:" + Build.VERSION.SDK_INT + ", android:" + Build.VERSION.RELEASE, 7);
		logger.logMessage("Telefon:" + Build.MANUFACTURER + ", model:" + Build.MODEL, 7);			
		logger.logMessage("Spustam hlavnu sluzbu", 4);
		if (!LocalService.running) {
			Intent intentService = new Intent(getApplicationContext(), LocalService.class);
			startService(intentService);
		}
	}
	
}
