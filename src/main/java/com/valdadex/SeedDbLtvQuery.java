/*
 * Base class for queries on trn_ltv; subclasses supply columns, selection and row mapping, and the
 * table name is fixed here.
 */
package com.valdadex;

import android.database.sqlite.SQLiteDatabase;

abstract class SeedDbLtvQuery<T> extends SeedDbQuery<T> {

	SeedDbLtvQuery(SQLiteDatabase db) {
		super(db);
	}
	
	SeedDbLtvQuery(SQLiteDatabase db, String[] selectionArgs) {
		super(db, selectionArgs);
	}
	
	@Override
	protected String getTable() {
		return "trn_ltv";
	}

}
