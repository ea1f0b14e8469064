/*
 * Looks up the carrier name and country code through the application context's TelephonyManager,
 * trying the SIM first and then the current network. Both lookups turn an empty string into null
 * and catch any Throwable from a call, logging only its message. As a result they return null
 * instead of throwing when neither source yields a value.
 */
package com.valdadex;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

final class TelephonyUtils implements SeedConstants {
	
	static TelephonyManager getTelephonyManager(Context context) {
    	return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
	
	/**
	 * Reads the SIM operator only when the SIM state is READY. If the SIM is not ready, the read
	 * fails or the name is empty, it falls back to the network operator name.
	 */
	static String getOperator(Context context) {
		String operator = null;
		TelephonyManager telephonyManager = getTelephonyManager(context);
		try { // セキュリティエラーが発生する可能性がある
			if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				operator = telephonyManager.getSimOperatorName();
				if (operator == null || "".equals(operator)) {
					operator = null;
				}
			}
		} catch (Throwable th) {
			Log.i(TelephonyUtils.class.getCanonicalName(), th.getMessage() + "");
		}
		try {
			if (operator == null || "".equals(operator)) {
				operator = telephonyManager.getNetworkOperatorName();
				if (operator == null || "".equals(operator)) {
					operator = null;
				}
			}
		} catch (Throwable th) {
			Log.i(TelephonyUtils.class.getCanonicalName(), th.getMessage() + "");
		}
		return operator;
	}
	
	static String getCountry(Context context) {
		String country = null;
		TelephonyManager telephonyManager = getTelephonyManager(context);
		try {
			country = telephonyManager.getSimCountryIso();
			if (country == null || "".equals(country)) {
				country = null;
			}
		} catch (Throwable th) {
			Log.i(TelephonyUtils.class.getCanonicalName(), th.getMessage() + "");
		}
		try {
			if (country == null || "".equals(country)) {
				country = telephonyManager.getNetworkCountryIso();
				if (country == null || "".equals(country)) {
					country = null;
				}
			}
		} catch (Throwable th) {
			Log.i(TelephonyUtils.class.getCanonicalName(), th.getMessage() + "");
		}
		return country;
	}
}
