/*
 * Checks whether a row exists in the LTV table for a package name, optionally also matching a sent
 * flag, by selecting only the _id column and turning that value into a Boolean.
 */
package com.valdadex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * LTV情報検索クエリクラス.
 *
 */
class CheckLtvExistsQuery extends SeedDbLtvQuery<Boolean> {

	/**
	 * コンストラクタ.<br/>
	 * 
	 * @param sentFlg 送信済みフラグ<br/>
	 * @param pkgName パッケージ名<br/>
	 * 
	 */
	CheckLtvExistsQuery(SQLiteDatabase db, String pkgName, String sentFlg) {

		super(db);
		String[] selectionArgs;
		// A null sentFlg leaves a one-element argument array, and getSelection then leaves out the
		// sent_flg placeholder, so the placeholders and arguments always match in count and order.
		if (sentFlg != null) {

			selectionArgs = new String[]{pkgName, sentFlg};

		} else {

			selectionArgs = new String[]{pkgName};
		}
		setSelectionArgs(selectionArgs);
	}

	@Override
	protected String[] getColumns() {

		return new String[]{"_id"};
	}

	@Override
	protected String getSelection() {

		String ret = "pkg_name = ?";
		if (selectionArgs.length > 1) {

			ret = ret + " AND sent_flg = ?";
		}
		return ret;
	}

	@Override
	protected Boolean getDefaultValue() {

		return Boolean.FALSE;
	}

	@Override
	protected Boolean extractValue(Cursor cursor) {

		// An _id above zero counts as a match, and FALSE is the fallback value.
		return cursor.getLong(0) > 0;
	}
}
