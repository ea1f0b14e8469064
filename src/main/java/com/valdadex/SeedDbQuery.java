/*
 * Template for one SELECT, where subclasses supply the table, columns, selection and row mapping.
 * get() maps only the first row or returns the default value, and getAll() maps every row. The
 * default order is reg_date DESC, so get() yields the row with the largest reg_date unless a
 * subclass overrides getOrderBy. A failure is logged and becomes the default value or an empty
 * list.
 */
package com.valdadex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

abstract class SeedDbQuery<T> implements SeedPrivateConstants {
	
	/**
	 * Bound in order to the ? placeholders in getSelection(); stays null when the single-argument
	 * constructor is used.
	 */
	protected String[] selectionArgs;

	protected SQLiteDatabase db;
	
	SeedDbQuery(SQLiteDatabase db) {
		this.db = db;
	}
	
	SeedDbQuery(SQLiteDatabase db, String[] selectionArgs) {
		this(db);
		this.setSelectionArgs(selectionArgs);
	}
	
	protected void setSelectionArgs(String[] selectionArgs) {
		this.selectionArgs = selectionArgs;
	}
	
	protected abstract T getDefaultValue();
	
	protected abstract String getTable();
	
	protected abstract String[] getColumns();
	
	protected abstract String getSelection();
	
	protected String getGroupBy() {
		return null;
	}
	
	protected String getHaving() {
		return null;
	}
	
	protected String getOrderBy() {
		return "reg_date DESC";
	}
	
	protected abstract T extractValue(Cursor cursor);
	
	/**
	 * The synchronized keyword locks this query object, not the database, so it only serializes
	 * calls made on the same instance.
	 */
	public synchronized T get() {
		T ret = this.getDefaultValue();
		Cursor cursor = null;
		try {
			// 取得
			cursor = db.query(this.getTable(), this.getColumns(), this.getSelection(), this.selectionArgs, this.getGroupBy(), this.getHaving(), this.getOrderBy());
			// 値を取得
			if(cursor.moveToNext()) {
				ret = this.extractValue(cursor);
			}
		} catch (Throwable e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage()+"");
			// An exception from query or extractValue discards any partly built result and returns
			// the default value.
			ret = this.getDefaultValue();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}
	
	public synchronized ArrayList<T> getAll() {
		ArrayList<T> ret = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// 取得
			cursor = db.query(this.getTable(), this.getColumns(), this.getSelection(), this.selectionArgs, this.getGroupBy(), this.getHaving(), this.getOrderBy());
			// 値を取得
			while(cursor.moveToNext()) {
				// 値
				T value = this.extractValue(cursor);
				ret.add(value);
			}
		} catch (Throwable e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage()+"");
			// A failure partway through discards rows already read, so the caller gets an empty
			// list, never a partial one.
			ret = new ArrayList<T>();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}

}
