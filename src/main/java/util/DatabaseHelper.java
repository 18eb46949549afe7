/*
 * Opens or creates the local cache database travelcache.db at schema version 1. On first open it
 * creates three tables: one holding image blobs alongside an addr column, and two of text columns
 * describing activities and shows.
 */
package util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "travelcache.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE KeepImgDB (_id INTEGER PRIMARY KEY AUTOINCREMENT, addr TEXT, image BLOB)");
		db.execSQL("CREATE TABLE KeepActivitiesDB (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, addr TEXT, tel TEXT, "
				+ "org TEXT, start1 TEXT, endx TEXT, image TEXT, description TEXT, location TEXT, x TEXT, y TEXT, "
				+ "parking TEXT, travel TEXT, note TEXT)");
		db.execSQL("CREATE TABLE KeepShowDB (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, location TEXT, "
				+ "locationName TEXT, showUnit TEXT, startDate TEXT, endDate TEXT, price TEXT, descriptionFilterHtml TEXT, "
				+ "webSales TEXT, sourceWebPromote TEXT, image TEXT, x TEXT, y TEXT, region TEXT)");
	}

	/**
	 * Empty, so raising DATABASE_VERSION would call this and leave existing tables as they are.
	 * New columns would then appear only in databases created afresh.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
