/*
 * Gathers device and install facts for the send data: the package name, times formatted in GMT as
 * "yyyy-MM-dd HH:mm:ss", the install time, whether the Play Store installed the app, the screen
 * diagonal and the user agent. Lookups that can fail log the error and give null instead of
 * throwing.
 */
package com.valdadex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @note Appanalyzer Seed SDK共通ユーティリティクラス。
 * 
 */
final class SeedUtils implements SeedConstants {

	// 日付フォーマット(GMT)
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// Play Storeのパッケージ名
	private static final String MARKET_PACKAGE = "com.android.vending";

	static String getPackageName(final Context context) {
		return context.getApplicationContext().getPackageName();
	}

	/**
	 * @note 日時をGMTの文字列にします。
	 */
	static String formatDateGmt(final long time) {
		// A new formatter is made on each call, so nothing is shared between sender threads;
		// SimpleDateFormat is not thread-safe. Locale.US keeps the digits ASCII whatever the
		// device locale is.
		final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(time));
	}

	static String getCurrentDateGmt() {
		return formatDateGmt(System.currentTimeMillis());
	}

	/**
	 * @note インストール日時を受け取ります。取得できなければnull。
	 */
	static String getInstallDate(final Context context) {
		String ret = null;
		try {
			final PackageManager pm = context.getPackageManager();
			ret = formatDateGmt(pm.getPackageInfo(getPackageName(context), 0).firstInstallTime);
		} catch(Throwable e) {
			Log.i(SeedUtils.class.getCanonicalName(), e.getMessage() + "");
		}
		return ret;
	}

	/**
	 * @note Play Storeが残したREFERRERと日時を受け取ります。
	 * @return {REFERRER, 日時}、不明なものはnull。PackageManagerはREFERRERを持たないため[0]は常にnull。
	 */
	static String[] getReferrerFromMarketHistory(final Context context) {
		final String[] ret = new String[2];
		try {
			final String installer = context.getPackageManager().getInstallerPackageName(getPackageName(context));
			// Only an install by the Play Store gives a date; any other installer, or a null one,
			// leaves both slots null.
			if(MARKET_PACKAGE.equals(installer)) {
				ret[1] = getInstallDate(context);
			}
		} catch(Throwable e) {
			Log.i(SeedUtils.class.getCanonicalName(), e.getMessage() + "");
		}
		return ret;
	}

	/**
	 * @note 画面の対角線の長さ(インチ)を受け取ります。
	 */
	static String getInch(final Context context) {
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels divided by dots per inch gives inches per side. For example, 1080/480 = 2.25 and
		// 1920/480 = 4.0 give sqrt(5.0625 + 16) ≈ 4.59, which is formatted as "4.6".
		final double width = dm.widthPixels / dm.xdpi;
		final double height = dm.heightPixels / dm.ydpi;
		return String.format(Locale.US, "%.1f", Math.sqrt(width * width + height * height));
	}

	/**
	 * @note 端末のユーザーエージェントを受け取ります。
	 */
	static String getUserAgent() {
		return System.getProperty("http.agent", "");
	}

}
