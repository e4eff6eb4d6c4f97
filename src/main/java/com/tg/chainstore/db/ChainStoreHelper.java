/*
 * Opens the chain_store SQLite database at version 1 and creates its message and chosen-store
 * tables from the SQL held in ColumnInterface.
 */
package com.tg.chainstore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ChainStoreHelper extends SQLiteOpenHelper implements ColumnInterface {
	final private  static int VERSION = 1;
	final private static String DATABASE = "chain_store";

	ChainStoreHelper(Context context) {
		super(context, DATABASE, null, VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		database.execSQL(MessageTab.CREATE_TABLE);
		database.execSQL(ChooseStoreTab.CREATE_TABLE);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Re-runs the create statements on upgrade; because they use if not exists, existing
		// tables keep their columns and rows.
		onCreate(database);
	}
}
