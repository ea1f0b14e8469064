/*
 * Describes the trn_referrer table through SeedDbTable helpers. It builds the CREATE TABLE query
 * from eleven columns, with _id as the integer primary key and the rest as TEXT, and builds an
 * insert statement for the table.
 */
package com.valdadex;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

final class TrnReferrer extends SeedDbTable {
	/**
	 * ************************************
	 * Private Members
	 * *************************************
	 */
	private static final String TABLE_NAME = "trn_referrer";
	
	/**
	 * ************************************
	 * Internal Communication APIs
	 * *************************************
	 */
	// CREATE 用クエリの定数
	static String getCreateTableQuery() {
		// Names pair by index with the types array below, so the two arrays must keep the same
		// length and order.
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
			"operator"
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
			SQLiteType.TEXT
		};
		return buildCreateTableQuery(TABLE_NAME, columns, types);
	}
	
	// insert 用 statement の構築
	static SQLiteStatement getInsertStatement(SQLiteDatabase db, ContentValues values) {
		return buildInsertStatement(db, TABLE_NAME, values);
	}
}
