/*
 * Describes the trn_ltv table through SeedDbTable helpers. It builds the CREATE TABLE query from
 * fourteen columns, with _id as the integer primary key and every other column as TEXT, and builds
 * an insert statement for the table.
 */
package com.valdadex;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

final class TrnLtv extends SeedDbTable {
	/**
	 * ************************************
	 * Private Members
	 * *************************************
	 */
	private static final String TABLE_NAME = "trn_ltv";
	
	/**
	 * ************************************
	 * Internal Communication APIs
	 * *************************************
	 */
	// CREATE 用クエリの定数
	static String getCreateTableQuery() {
		// Each name pairs with the type at the same index in the types array below, so adding or
		// removing a column needs a matching change there.
		String[] columns = {
			"_id",
			"referrer",
			"date",
			"pkg_name",
			"inch", 
			"ua",
			"country", 
			"language",
			"sent_flg",
			"reg_date",
			"ltv_type",
			"cancel_flg",
			"amount",
			"currency"
		};
		SQLiteType[] types = {
			SQLiteType.INT_PRM_KEY,
			SQLiteType.TEXT,
			SQLiteType.TEXT,
			SQLiteType.TEXT,
			SQLiteType.TEXT,
			SQLiteType.TEXT,
			SQLiteType.TEXT,
			SQLiteType.TEXT,
			SQLiteType.TEXT,
			SQLiteType.TEXT,
			SQLiteType.TEXT,
			SQLiteType.TEXT,
			SQLiteType.TEXT,
			SQLiteType.TEXT
		};
		return buildCreateTableQuery(TABLE_NAME, columns, types);
	}
	
	// insert 用 statement の構築
	static SQLiteStatement getInsertStatement(SQLiteDatabase db, ContentValues values) {
		return buildInsertStatement(db, TABLE_NAME, values);
	}
}
