package org.solvotro.sqliteviewer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbUtil {
	// asset dependent copy of database
	public static SQLiteDatabase getDbAsset(String dbName, Context context) {
		// version of the database shipped in the assets folder
		int ASSET_VERSION = 1;
		DbAssetInterface mydb = new DbAssetInterface(context, dbName,
				ASSET_VERSION);
		SQLiteDatabase dbasset = mydb.getWritableDatabase();

		return dbasset;
	}

	// internal database opened through DBInterface
	public static SQLiteDatabase getDb(String dbName, Context context) {
		DBInterface helper = new DBInterface(context, dbName);
		SQLiteDatabase db = helper.getReadableDatabase();

		return db;
	}
}
