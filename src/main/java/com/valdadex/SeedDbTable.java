/*
 * Static helpers that build CREATE TABLE text and a bound INSERT statement from column data.
 * getCreateTableQuery and getInsertStatement here only return null. Static methods are hidden, not
 * overridden, so callers must name the concrete table class directly, as SeedDbHelper does with
 * TrnReferrer and TrnLtv.
 */
package com.valdadex;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

abstract class SeedDbTable implements SeedPrivateConstants {
	
	static String getCreateTableQuery() {
		return null;
	}
	
	/**
	 * Pairs columns[i] with types[i], writing each type through its toString. If the lengths
	 * differ or an array is null, it returns "". Example: ("t", {"_id","pkg_name"}, {A,B}) gives
	 * "CREATE TABLE t ( _id A, pkg_name B ); ".
	 */
	protected static String buildCreateTableQuery(String tableName, String[] columns, SQLiteType[] types) {
		StringBuilder sb = new StringBuilder();
		try {
			if(columns.length == types.length) {
				sb.append("CREATE TABLE ");
				sb.append(tableName);
				sb.append(" ( ");
				final int len = columns.length;
				for(int i = 0; i < len; i ++) {
					sb.append(columns[i]);
					sb.append(" ");
					sb.append(types[i]);
					if(i + 1 < len) {
						sb.append(", ");
					}
				}
				sb.append(" ); ");
			}
		} catch (Throwable e) {
			Log.i(SeedDbTable.class.getCanonicalName(), e.getMessage()+"");
		}
		return sb.toString();
	}
	
	static SQLiteStatement getInsertStatement(SQLiteDatabase db, ContentValues values) {
		return null;
	}
	
	/**
	 * Column order follows the iteration order of valueSet. Every value is bound as text through
	 * toString, and a null value becomes "" rather than SQL NULL. Example: {pkg_name="a",
	 * reg_date=5} gives "INSERT INTO t(pkg_name,reg_date) VALUES (?,?)" with "a" and "5" bound.
	 * The caller owns the returned statement and must close it. Returns null on any failure.
	 */
	protected static SQLiteStatement buildInsertStatement(SQLiteDatabase db, String table, ContentValues values) {
		SQLiteStatement ret = null;
		try {
			// セット
			Set<Map.Entry<String, Object>> set = values.valueSet();
			// バインド用
			ArrayList<String> bind = new ArrayList<String>();
			StringBuilder sb = new StringBuilder();
			// 挿入
			sb.append("INSERT INTO ");
			// テーブル名
			sb.append(table);
			sb.append("(");
			// パラメータ数
			int paramCnt = 0;
			for(Map.Entry<String, Object> entry : set) {
				if(paramCnt > 0) {
					sb.append(",");
				}
				if(entry.getKey() != null) {
					sb.append(entry.getKey());
					String val = "";
					if(entry.getValue() != null) {
						val = entry.getValue().toString();
					}
					bind.add(val);
					paramCnt ++;
				}
			}
			sb.append(") VALUES (");
			// バインド用
			for(int i = 0; i < paramCnt; i ++) {
				if(i > 0) {
					sb.append(",");
				}
				sb.append("?");
			}
			sb.append(")");
			// クエリ
			String query = sb.toString();
			// コンパイル
			SQLiteStatement stmt = db.compileStatement(query);
			// バインド
			int index = 0;
			for(String value : bind) {
				// SQLite bind indexes start at 1, so the index is raised before each bind.
				index ++;
				stmt.bindString(index, value);
			}
			ret = stmt;
		} catch (Throwable e) {
			Log.i(SeedDbTable.class.getCanonicalName(), e.getMessage()+"");
			ret = null;
		}
		return ret;
	}
	
}
