package org.solvotro.sqliteviewer;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

// very simple interface to sqlite database
// that is located in assets folder
class DbAssetInterface extends SQLiteAssetHelper {
	
	public DbAssetInterface(Context context, String dbname, int version) {
		super(context, dbname, null, version);
	}

}
