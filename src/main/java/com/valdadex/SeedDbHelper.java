/*
 * Keeps a local SQLite database named "seed" with two tables, trn_referrer and trn_ltv, and tracks
 * each row's send state in sent_flg. The Unsend, Sent and Sending setters map that state to "0",
 * "1" and "2". Existence checks and single-row reads go through query objects built on the
 * writable database. getUnsendReferrer and getUnsendLtv claim a "0" row by moving it to "2" inside
 * one transaction, and only when no "2" row already exists. This makes a caller finish with
 * setXxxSent or setXxxUnsend before the next row can be claimed. Flag updates never change a row
 * that is already at "1".
 */
package com.valdadex;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

final class SeedDbHelper extends SQLiteOpenHelper implements SeedPrivateConstants {

	/**
	 * onUpgrade is empty, so raising this version runs no migration and existing tables keep their
	 * old layout.
	 */
	private static final int DB_VER = 1;
	private static final String DB_NAME = "seed";
	
	public SeedDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failing CREATE is only logged by execSQL, so onCreate still returns normally and the
		// table can be left missing.
		this.createTrnReferrer(db);
		this.createTrnLtv(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

	}
	
	/**
	 * Any Throwable from the statement is logged at info level and swallowed, so callers cannot
	 * tell whether the SQL ran.
	 */
	private void execSQL(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (Throwable e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage()+"");
		}
	}

	private void createTrnReferrer(SQLiteDatabase db) {
		this.execSQL(db, TrnReferrer.getCreateTableQuery());
	}

	private void createTrnLtv(SQLiteDatabase db) {
		this.execSQL(db, TrnLtv.getCreateTableQuery());
	}
	
	// referrer
	boolean checkReferrerExists(String pkgName) {
		// Passes null as the status argument, while the sibling checks below pass "0", "1" or "2".
		CheckReferrerExistsQuery query = new CheckReferrerExistsQuery(this.getWritableDatabase(), pkgName, null);
		return query.get();
	}
	
	boolean checkUnsendReferrerExists(String pkgName) {
		CheckReferrerExistsQuery query = new CheckReferrerExistsQuery(this.getWritableDatabase(), pkgName, "0");
		return query.get();
	}
	
	boolean checkSentReferrerExists(String pkgName) {
		CheckReferrerExistsQuery query = new CheckReferrerExistsQuery(this.getWritableDatabase(), pkgName, "1");
		return query.get();
	}
	
	boolean checkSendingReferrerExists(String pkgName) {
		CheckReferrerExistsQuery query = new CheckReferrerExistsQuery(this.getWritableDatabase(), pkgName, "2");
		return query.get();
	}
	
	SeedReferrer getUnsendReferrer(String pkgName) {
		SeedReferrer ret = null;
		// データベース
		SQLiteDatabase db = this.getWritableDatabase();
		// トランザクション開始
		db.beginTransaction();
		// The sending check, the read and the flag change all run in one transaction. If any step
		// throws, none of them is kept and null is returned.
		try {
			// 送信中のものがないか
			if(!this.checkSendingReferrerExists(pkgName)) {
				// 未送信のものを返す
				GetReferrerQuery query = new GetReferrerQuery(db, pkgName, "0");
				ret = query.get();
				// 送信中ステータスへ
				if(ret != null) {
					String id = ret.getId();
					// Moving the row to "2" makes later calls see a sending row and return null
					// until setReferrerSent or setReferrerUnsend resets it. The update's boolean
					// result is ignored, so the row is returned even if no row changed.
					this.setReferrerSending(id);
				}
			}
			// トランザクション成功
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			ret = null;
			Log.i(this.getClass().getCanonicalName(), e.getMessage()+"");
		} finally {
			// トランザクション終了
			db.endTransaction();
		}
		return ret;
	}
	
	SeedReferrer getSentReferrer(String pkgName) {
		GetReferrerQuery query = new GetReferrerQuery(this.getWritableDatabase(), pkgName, "1");
		return query.get();
	}
	
	boolean insertReferrer(ContentValues values) {
		boolean ret = false;
		// データベース
		SQLiteDatabase db = this.getWritableDatabase();
		// 挿入SQLステートメント
		SQLiteStatement stmt = TrnReferrer.getInsertStatement(db, values);
		try {
			// executeInsert returns -1 on failure and otherwise the new row id, so true means a
			// row was stored.
			if(stmt.executeInsert() != -1) {
				ret = true;
			}
		} finally {
			stmt.close();
		}
		return ret;
	}
	
	boolean setReferrerUnsend(String id) {
		return this.updateReferrerSentFlg(id, "0");
	}
	
	boolean setReferrerSent(String id) {
		return this.updateReferrerSentFlg(id, "1");
	}

	boolean setReferrerSending(String id) {
		return this.updateReferrerSentFlg(id, "2");
	}
	
	/**
	 * With an id, only that row changes, and only if it is not already "1". With a null id, every
	 * row not at "1" changes. Returns true when at least one row changed. For example,
	 * setReferrerSent("5") on a row already at "1" returns false.
	 */
	boolean updateReferrerSentFlg(String id, String sentFlg) {
		boolean ret = false;
		// データベース
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// 送信フラグ
		values.put("sent_flg", sentFlg);
		// where句
		String where = null;
		String[] whereArgs = null;
		if(id != null) {
			where = "sent_flg != ? AND _id = ?";
			whereArgs = new String[]{"1", id};
		} else {
			where = "sent_flg != ? ";
			whereArgs = new String[]{"1"};
		}
		// 更新
		if(db.update("trn_referrer", values, where, whereArgs) != 0) {
			ret = true;
		}
		return ret;
	}
	
	// LTV
	boolean checkUnsendLtvExists(String pkgName) {
		CheckLtvExistsQuery query = new CheckLtvExistsQuery(this.getWritableDatabase(), pkgName, "0");
		return query.get();
	}
	
	boolean checkSentLtvExists(String pkgName) {
		CheckLtvExistsQuery query = new CheckLtvExistsQuery(this.getWritableDatabase(), pkgName, "1");
		return query.get();
	}
	
	boolean checkSendingLtvExists(String pkgName) {
		CheckLtvExistsQuery query = new CheckLtvExistsQuery(this.getWritableDatabase(), pkgName, "2");
		return query.get();
	}
	
	SeedLtv getUnsendLtv(String pkgName) {
		SeedLtv ret = null;
		// データベース
		SQLiteDatabase db = this.getWritableDatabase();
		// トランザクション開始
		db.beginTransaction();
		try {
			// 送信中のものがないか
			if(!this.checkSendingLtvExists(pkgName)) {
				// 未送信のものを返す
				GetLtvQuery query = new GetLtvQuery(db, pkgName, "0");
				ret = query.get();
				// 送信中ステータスへ
				if(ret != null) {
					String id = ret.getId();
					// Checks for a sending row a second time after the read. If one now exists,
					// the fetched row is dropped and null is returned instead of being flagged.
					if(!this.checkSendingLtvExists(pkgName)) {
						// 送信中ステータスへ
						this.setLtvSending(id);
					} else {
						ret = null;
					}
				}
			}
			// トランザクション成功
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage()+"");
			ret = null;
		} finally {
			// トランザクション終了
			db.endTransaction();
		}
		return ret;
	}
	
	SeedLtv getSentLtv(String pkgName) {
		GetLtvQuery query = new GetLtvQuery(this.getWritableDatabase(), pkgName, "1");
		return query.get();
	}
	
	boolean insertLtv(ContentValues values) {
		boolean ret = false;
		// データベース
		SQLiteDatabase db = this.getWritableDatabase();
		// 挿入SQLステートメント
		SQLiteStatement stmt = TrnLtv.getInsertStatement(db, values);
		try {
			if(stmt.executeInsert() != -1) {
				ret = true;
			}
		} finally {
			stmt.close();
		}
		return ret;
	}
	
	/**
	 * Writes the referrer value into every trn_ltv row for pkgName that is still at "0". Rows at
	 * "1" or "2" keep their old value. Returns true if any row was updated.
	 */
	boolean setLtvKeyword(String pkgName, String referrer) {
		boolean ret = false;
		// データベース
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// リファラー
		values.put("referrer", referrer);
		// where句
		String where = "pkg_name = ? AND sent_flg = ?";
		String[] whereArgs = new String[]{pkgName, "0"};
		// 更新
		if(db.update("trn_ltv", values, where, whereArgs) != 0) {
			ret = true;
		}
		return ret;
	}
	
	boolean setLtvUnsend(String id) {
		return this.updateLtvSentFlg(id, "0");
	}
	
	boolean setLtvSent(String id) {
		return this.updateLtvSentFlg(id, "1");
	}
	
	boolean setLtvSending(String id) {
		return this.updateLtvSentFlg(id, "2");
	}
	
	/**
	 * Same rules as updateReferrerSentFlg, applied to trn_ltv.
	 */
	boolean updateLtvSentFlg(String id, String sentFlg) {
		boolean ret = false;
		// データベース
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// 送信フラグ
		values.put("sent_flg", sentFlg);
		// where句
		String where = null;
		String[] whereArgs = null;
		if(id != null) {
			where = "sent_flg != ? AND _id = ?";
			whereArgs = new String[]{"1", id};
		} else {
			where = "sent_flg != ? ";
			whereArgs = new String[]{"1"};
		}
		// 更新
		if(db.update("trn_ltv", values, where, whereArgs) != 0) {
			ret = true;
		}
		return ret;
	}

	@Override
	public synchronized void close() {
		// getWritableDatabase opens the database if it is not open yet, so close may open it just
		// to close it before the helper's own close.
		SQLiteDatabase db = this.getWritableDatabase();
		if(db != null) {
			db.close();
		}
		super.close();
	}

}
