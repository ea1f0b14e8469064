/*
 * Maps each column type to the SQLite keyword that toString returns, for example INT to "INTEGER".
 */
package com.valdadex;

/**
 * @summary SQLite型定義列挙体。
 * 
 */
enum SQLiteType {

	NULL("NULL"), INT("INTEGER"), REAL("REAL"), TEXT("TEXT"), BLOB("BLOB"), INT_PRM_KEY("INTEGER PRIMARY KEY");

	private final String value;

	private SQLiteType(final String s) {
		value = s;
	}

	@Override
	public String toString() {
		return value;
	}

}
