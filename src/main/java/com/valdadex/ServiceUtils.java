/*
 * Starts ReferrerService with an action and a set of values as string extras. The first overload
 * packs the package name, date and referrer under the keys "pkg_name", "date" and "referrer".
 */
package com.valdadex;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * @note ReferrerService起動用ユーティリティクラス。
 * 
 */
final class ServiceUtils implements SeedConstants {

	/**
	 * @note ReferrerServiceを起動します。
	 */
	static void startReferrerService(final Context context, final String action, final String pkgName, final String date, final String referrer) {
		final ContentValues values = new ContentValues();
		values.put("pkg_name", pkgName);
		values.put("date", date);
		values.put("referrer", referrer);
		startReferrerService(context, action, values);
	}

	/**
	 * @note ReferrerServiceを起動します。valuesの各値は文字列のextraになります。
	 */
	static void startReferrerService(final Context context, final String action, final ContentValues values) {
		final Intent intent = new Intent(context, ReferrerService.class);
		intent.setAction(action);
		for(final Map.Entry<String, Object> entry : values.valueSet()) {
			// getAsString turns each value into its string form, so a number arrives as a string
			// extra and a null value as a null extra.
			intent.putExtra(entry.getKey(), values.getAsString(entry.getKey()));
		}
		context.startService(intent);
	}

}
