package com.valdadex;

import android.content.Context;
import android.util.Log;

import java.util.Currency;
import java.util.Locale;

/**
 * ロケール関連のユーティリティクラス.<br>
 * 
 *
 */
final class LocaleUtils implements SeedConstants {

	/**
	 * 現在のロケールを取得.<br/>
	 * 
	 * @param context コンテキスト<br/>
	 * @return 現在のロケール<br/>
	 */
	static Locale getCurrentLocale(Context context) {
		
		return context.getApplicationContext().getResources().getConfiguration().locale;
	}
	
	/**
	 * 言語を取得します.<br/>
	 * 
	 * @param context コンテキスト<br/>
	 * @return 言語<br/>
	 */
	static String getLanguage(Context context) {
		
		Locale locale = getCurrentLocale(context);
		// This gives the three-letter code, for example jpn rather than ja.
		return locale.getISO3Language();
	}
	
	/**
	 * 通貨を取得.<br/>
	 * 
	 * @param context コンテキスト<br/>
	 * @return 通貨<br/>
	 */
	static Currency getCurrency(Context context) {
		
		Currency currency = null;
		try {
	
			Locale locale = null;
			String country = getCountry(context);
			if (country != null && !"".equals(country)) {
	
				// Upper-casing matches the upper-case country that getCountry(Locale) returns.
				country = country.toUpperCase(Locale.US);
				Locale[] locales = Locale.getAvailableLocales();
				
				try {
	
					// The test uses contains, so the first available locale whose country part
					// appears in the code wins.
					for (int i = 0;i < locales.length;i++) {
		
						String localeCountry = LocaleUtils.getCountry(locales[i]);
						// 地域コードを持たないロケールは対象外
						if (localeCountry != null && country.contains(localeCountry)) {
							
							locale = locales[i];
							break;
						}
					}
	
				} catch (Throwable e) {
					
					Log.i(LocaleUtils.class.getCanonicalName(), e.getMessage() + "");
				}
			}
			
			// With no match or no country, the device locale is used.
			if (locale == null) {
	
				locale = LocaleUtils.getCurrentLocale(context);
			}
			if (locale != null) {
				
				// This may throw, in which case the outer catch logs it and null is returned.
				currency = Currency.getInstance(locale);
			}
			
		} catch (Throwable e) {
			
			Log.i(LocaleUtils.class.getCanonicalName(), e.getMessage() + "");
		}
		return currency;
	}

	/**
	 * 地域の短縮コードを取得します.<br/>
	 * 取得できなければロケールから地域コードを取得します.<br>
	 * 
	 * @param context コンテキスト<br/>
	 * 
	 * @return 地域の短縮コード<br/>
	 */
	public static String getCountry(Context context) {
		
		String ret = TelephonyUtils.getCountry(context);
		if (ret == null || "".equals(ret)) {
			
			//地域コードが取得できない場合はロケールから取得
			Locale locale = LocaleUtils.getCurrentLocale(context);
			// This is null when the device locale has no country part.
			ret = LocaleUtils.getCountry(locale);
		}
		return ret;
	}
	
	/**
	 * ロケールから地域コードを抜き取る.<br>
	 * 
	 * @param locale ロケール<br/>
	 * @return ロケールから地域コードを抜き取ったもの<br/>
	 */
	public static String getCountry(Locale locale) {
		
		String ret;
		// For example, ja_JP becomes JA_JP and yields JP, and en yields null. A variant or script
		// part is left out, so ja_JP_JP also yields JP and zh__#Hans yields null.
		String[] localeStr = locale.toString().toUpperCase(Locale.US).split("_", 3);
		if (localeStr.length < 2 || "".equals(localeStr[1])) {
			
			ret = null;
		} else {
			
			ret = localeStr[1];
		}
		return ret;
	}
}
