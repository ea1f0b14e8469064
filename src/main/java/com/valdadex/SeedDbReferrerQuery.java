/*
 * Base class for queries on trn_referrer; subclasses supply columns, selection and row mapping,
 * and the table name is fixed here.
 */
package com.valdadex;

import android.database.sqlite.SQLiteDatabase;

abstract class SeedDbReferrerQuery<T> extends SeedDbQuery<T> {

	SeedDbReferrerQuery(SQLiteDatabase db) {
		super(db);
	}
	
	SeedDbReferrerQuery(SQLiteDatabase db, String[] selectionArgs) {
		super(db, selectionArgs);
	}
	
	@Override
	protected String getTable() {
		return "trn_referrer";
	}

}
