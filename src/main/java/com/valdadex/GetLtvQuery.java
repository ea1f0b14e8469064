/*
 * Reads LTV rows for a package name, optionally filtered by sent flag, and maps a row's fourteen
 * columns into a SeedLtv. Rows come back with the oldest reg_date first, and null is the fallback
 * value.
 */
package com.valdadex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * LTV情報検索クエリクラス.
 *
 */
class GetLtvQuery extends SeedDbLtvQuery<SeedLtv> {

	/**
	 * コンストラクタ.<br/>
	 * 
	 * @param sentFlg 送信済みフラグ<br/>
	 * @param pkgName パッケージ名<br/>
	 * 
	 */
	GetLtvQuery(SQLiteDatabase db, String pkgName, String sentFlg) {

		super(db);
		String[] selectionArgs;
		if (sentFlg != null) {

			selectionArgs = new String[]{pkgName, sentFlg};

		} else {

			selectionArgs = new String[]{pkgName};
		}
		setSelectionArgs(selectionArgs);
	}

	@Override
	protected String[] getColumns() {

		return new String[]{
			"_id", "referrer", "date", "pkg_name", "inch", "ua", 
			"country", "language", "sent_flg", "reg_date", 
			"ltv_type", "cancel_flg", "amount", "currency"
		};
	}

	@Override
	protected String getSelection() {

		String ret = "pkg_name = ?";
		// The placeholder count follows the argument array. With pkgName alone there is one
		// placeholder. With pkgName and sentFlg there are two, in that order.
		if (selectionArgs.length > 1) {

			ret = ret + " AND sent_flg = ?";
		}
		return ret;
	}

	@Override
	protected SeedLtv getDefaultValue() {

		return null;
	}

	@Override
	protected String getOrderBy() {

		return "reg_date ASC";
	}

	@Override
	protected SeedLtv extractValue(Cursor cursor) {

		SeedLtv ret = new SeedLtv();
		// Cursor indexes follow the order in getColumns, so adding or moving a column there means
		// renumbering every read here. The _id is read as a long and stored as its decimal string.
		ret.setId(Long.toString(cursor.getLong(0)));
		ret.setReferrer(cursor.getString(1));
		ret.setDate(cursor.getString(2));
		ret.setPkgName(cursor.getString(3));
		ret.setInch(cursor.getString(4));
		ret.setUa(cursor.getString(5));
		ret.setCountry(cursor.getString(6));
		ret.setLanguage(cursor.getString(7));
		ret.setSentFlg(cursor.getString(8));
		ret.setRegDate(cursor.getString(9));
		ret.setLtvType(cursor.getString(10));
		ret.setCancelFlg(cursor.getString(11));
		ret.setAmount(cursor.getString(12));
		ret.setCurrency(cursor.getString(13));
		return ret;
	}
}
