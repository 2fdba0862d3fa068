/*
 * Holds the app's SQLite schema at version 3, with small helpers over it. The tables hold driver
 * and car lists, a buffer of messages keyed by prefix, and saved texts per car and driver. Each
 * helper opens the writable database through SQLiteOpenHelper. The two query methods build an OR
 * list of bound prefix parameters and return a cursor that the caller must close.
 */
package sk.belrator.cartracker.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import sk.belrator.cartracker.MyApp;
import sk.belrator.cartracker.AppUtils;

public final class CarTrackerDatabase extends SQLiteOpenHelper {
	
	private static String databasePath = "/data/data/sk.belrator.cartracker/databases/";
	private static String databaseName = "db_cartracker";
	public static final Integer defaultVersion = 1;
	
    
    
	public CarTrackerDatabase(Context context) {
		// SQLiteOpenHelper compares version 3 with the stored version to choose between onCreate
		// and onUpgrade.
		super(context, databaseName, null, 3);
	}
	
	

	@Override
	public synchronized final void close() {
		MyApp.logger.logMessage("Zatvaram databazu",0);
        super.close();
    }
	
	
	@Override
	public final void onCreate(SQLiteDatabase database) {
		MyApp.logger.logMessage("Vytvaram db verzia:3",4);
		
		// Every table is dropped first, so a fresh create starts from empty tables.
		database.execSQL("DROP TABLE IF EXISTS android_metadata");
		database.execSQL("CREATE TABLE android_metadata (locale TEXT)");
		database.execSQL("INSERT INTO android_metadata VALUES('en_US')");
		
		database.execSQL("DROP TABLE IF EXISTS drivers");
		database.execSQL("DROP TABLE IF EXISTS cars");
		database.execSQL("DROP TABLE IF EXISTS messages_buffer");
		database.execSQL("DROP TABLE IF EXISTS texts");
		
		
		database.execSQL("CREATE TABLE drivers (_id INTEGER NOT NULL UNIQUE,name TEXT NOT NULL,pwd TEXT,permission INTEGER NOT NULL DEFAULT 0)");
		database.execSQL("CREATE TABLE cars (_id INTEGER NOT NULL UNIQUE,name TEXT NOT NULL,permission INTEGER NOT NULL DEFAULT 0)");
		database.execSQL(
				"CREATE TABLE messages_buffer (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"driver_id INTEGER NOT NULL, " + 
				"car_id INTEGER NOT NULL, " +
				"date INTEGER NOT NULL," +
				"message TEXT,note TEXT,prefix TEXT NOT NULL)");
		database.execSQL(
				"CREATE TABLE texts (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				"driver_id INTEGER NOT NULL, " + 
				"car_id INTEGER NOT NULL, " +
				"text TEXT,prefix TEXT NOT NULL)");
	}
	
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DB", "onUpgrade");
		MyApp.logger.logMessage("Upgrade db z:"+oldVersion+" na:"+newVersion,4);
		// Any upgrade to a version above 1 drops and recreates only texts, so its rows are lost
		// while the other tables keep their data.
		if (newVersion > 1) {
			db.execSQL("DROP TABLE IF EXISTS texts");
			db.execSQL(
					"CREATE TABLE texts (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
					"driver_id INTEGER NOT NULL, " + 
					"car_id INTEGER NOT NULL, " +
					"text TEXT,prefix TEXT NOT NULL)");
		}
	}
	
	
	public final long insertRow(String table,String nullColumnHack,ContentValues values) {
		// insertOrThrow raises SQLException instead of returning -1, so failures reach the caller;
		// on success the result is the new row id.
		return getWritableDatabase().insertOrThrow(table, nullColumnHack, values);
	}
	
	
	public final boolean deleteRowById(String tableName,long _id) {
		int affected = getWritableDatabase().delete(tableName, "_id="+_id, null);
		// True only when exactly one row matched, so a missing id gives false.
		return affected==1;
	}
	
	
	public final void deleteLogoutMessages() {
		// Removes buffered rows whose prefix is "logout", and logs only when some were removed.
		int deleted = getWritableDatabase().delete("messages_buffer", "prefix=?", new String[]{"logout"});
		if (deleted > 0) {
			MyApp.logger.logMessage("Vymazal som spravy Logout. pocet("+deleted+")",0);
		}
	}
	
	
	/**
	 * prefixPar needs at least one entry, or args[0] fails. With prefixes {"a","b"} and pattern
	 * "%x%", args becomes ["a","b","%x%"] and the clause reads (prefix = ? OR prefix = ?) ... AND
	 * text LIKE ?. The car and driver ids are read from AppUtils at call time, and the results
	 * sort by text.
	 */
	public final Cursor queryTexts(String[] prefixPar, String textLike) {
		String query;
		query = "";
		// prefixes and the LIKE pattern are bound as arguments
		String[] args = new String[textLike!=null ? prefixPar.length+1 : prefixPar.length];
		for (int i=1;i<prefixPar.length;i++) {
			query+=" OR prefix = ?";
			// String.valueOf turns a null prefix into the text "null".
			args[i] = String.valueOf(prefixPar[i]);
		}
		args[0] = String.valueOf(prefixPar[0]);
		query = "SELECT _id, text FROM texts WHERE (prefix = ?"+query+") AND car_id = "+AppUtils.getCarId()+" AND driver_id = "+AppUtils.getDriverId()+" "; 
		if (textLike!=null) {
			query+="AND text LIKE ? ";
			args[prefixPar.length] = textLike;
		}
    	String orderBy = "ORDER BY text ASC";
    	query += orderBy;
		return getWritableDatabase().rawQuery(query, args);
	}

	
	public final Cursor queryBuffer(String[] prefixPar) {
		String query;
		query = "";
		String[] args = new String[prefixPar.length];
		for (int i=1;i<prefixPar.length;i++) {
			query+=" OR prefix = ?";
			args[i] = String.valueOf(prefixPar[i]);
		}
		args[0] = String.valueOf(prefixPar[0]);
		query = "SELECT _id, message, note, date FROM messages_buffer WHERE (prefix = ?"+query+") "; 
    	// Returns the oldest messages first, at most 1000 rows per call.
    	String orderBy = "ORDER BY date ASC LIMIT 1000";
    	query += orderBy;
    	SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		return sqLiteDatabase.rawQuery(query, args);
	}
		
}
