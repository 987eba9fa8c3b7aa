package org.solvotro.sqliteviewer;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

// opens a database file as it is: it writes no user_version, and it deletes no picked file
// that is not a database; it creates the file only when there is none (the app's sqlhistory)
class DBInterface {
	Context context;
	String name;

	public DBInterface(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public SQLiteDatabase getReadableDatabase() {
		return SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null,
				SQLiteDatabase.CREATE_IF_NECESSARY, new DatabaseErrorHandler() {
					// This empty handler replaces the default one, which deletes the database file
					// on corruption, so a corrupt or non-database file stays on disk.
					public void onCorruption(SQLiteDatabase dbObj) {
					}
				});
	}
}
