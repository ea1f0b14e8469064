package com.valdadex;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.util.Currency;

/**
 * SendLTV handling
 * 
 */
public final class LtvSender extends SeedSender {
	// LTV value
	private String pkgName;
	/**
	 * Every field is kept as a string because onFirstRun copies them unchanged into the
	 * ContentValues handed to the referrer service.
	 */
	private String date;
	private String ltvType;
	private String cancelFlg;
	private String amount;
	private String currencyCode;

	/**
	 * Send ltv
	 * 
	 * @param context
	 */
	public static void sendLtvConsumption(Context context) {
		// With no amount, the event is sent with 0.0 in the device locale's currency.
		LtvSender.sendLtvConsumption(context, 0.0F);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendLtvConsumption(Context context, float amount) throws IllegalArgumentException {
		// The device locale's currency is looked up here and only its code is passed on, so the
		// three-argument overload does the validation. With no device currency, null is passed on
		// and the record is sent with "XXX".
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendLtvConsumption(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendLtvConsumption(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			// Currency.getInstance throws for a null or unknown ISO 4217 code. Any such failure is
			// logged and the device currency is used instead, so a bad code never reaches the
			// caller as an exception.
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "1" with cancel flag "0" marks a normal record; the matching sendCancel method
		// sends the same type with "1".
		LtvSender.sendLtv(context, LtvType.CONSUMPTION, "0", amount, currency);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 */
	public static void sendCancelConsumption(Context context) {
		LtvSender.sendCancelConsumption(context, 0.0F);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendCancelConsumption(Context context, float amount) throws IllegalArgumentException {
		// Same lookup as sendLtvConsumption(Context, float); only the cancel flag differs further
		// down.
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendCancelConsumption(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendCancelConsumption(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "1" with cancel flag "1" marks a cancellation.
		LtvSender.sendLtv(context, LtvType.CONSUMPTION, "1", amount, currency);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 */
	public static void sendLtvPermanence(Context context) {
		LtvSender.sendLtvPermanence(context, 0.0F);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendLtvPermanence(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendLtvPermanence(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendLtvPermanence(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "2" (PERMANENCE) with cancel flag "0".
		LtvSender.sendLtv(context, LtvType.PERMANENCE, "0", amount, currency);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 */
	public static void sendCancelPermanence(Context context) {
		LtvSender.sendCancelPermanence(context, 0.0F);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendCancelPermanence(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendCancelPermanence(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendCancelPermanence(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "2" with cancel flag "1".
		LtvSender.sendLtv(context, LtvType.PERMANENCE, "1", amount, currency);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 */
	public static void sendLtvSubscription(Context context) {
		LtvSender.sendLtvSubscription(context, 0.0F);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendLtvSubscription(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendLtvSubscription(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendLtvSubscription(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "3" (SUBSCRIPTION) with cancel flag "0".
		LtvSender.sendLtv(context, LtvType.SUBSCRIPTION, "0", amount, currency);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 */
	public static void sendCancelSubscription(Context context) {
		LtvSender.sendCancelSubscription(context, 0.0F);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendCancelSubscription(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendCancelSubscription(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendCancelSubscription(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "3" with cancel flag "1".
		LtvSender.sendLtv(context, LtvType.SUBSCRIPTION, "1", amount, currency);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 */
	public static void sendLtvRegistration(Context context) {
		LtvSender.sendLtvRegistration(context, 0.0F);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendLtvRegistration(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendLtvRegistration(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendLtvRegistration(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "4" (REGISTRATION) with cancel flag "0".
		LtvSender.sendLtv(context, LtvType.REGISTRATION, "0", amount, currency);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 */
	public static void sendCancelRegistration(Context context) {
		LtvSender.sendCancelRegistration(context, 0.0F);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendCancelRegistration(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendCancelRegistration(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendCancelRegistration(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "4" with cancel flag "1".
		LtvSender.sendLtv(context, LtvType.REGISTRATION, "1", amount, currency);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 */
	public static void sendLtvEntry(Context context) {
		LtvSender.sendLtvEntry(context, 0.0F);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendLtvEntry(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendLtvEntry(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendLtvEntry(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "5" (ENTRY) with cancel flag "0".
		LtvSender.sendLtv(context, LtvType.ENTRY, "0", amount, currency);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 */
	public static void sendCancelEntry(Context context) {
		LtvSender.sendCancelEntry(context, 0.0F);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendCancelEntry(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendCancelEntry(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendCancelEntry(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "5" with cancel flag "1".
		LtvSender.sendLtv(context, LtvType.ENTRY, "1", amount, currency);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 */
	public static void sendLtvInquiry(Context context) {
		LtvSender.sendLtvInquiry(context, 0.0F);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendLtvInquiry(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendLtvInquiry(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendLtvInquiry(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "6" (INQUIRY) with cancel flag "0".
		LtvSender.sendLtv(context, LtvType.INQUIRY, "0", amount, currency);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 */
	public static void sendCancelInquiry(Context context) {
		LtvSender.sendCancelInquiry(context, 0.0F);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendCancelInquiry(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendCancelInquiry(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendCancelInquiry(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "6" with cancel flag "1".
		LtvSender.sendLtv(context, LtvType.INQUIRY, "1", amount, currency);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 */
	public static void sendLtvTelephone(Context context) {
		LtvSender.sendLtvTelephone(context, 0.0F);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendLtvTelephone(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendLtvTelephone(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendLtvTelephone(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "7" (TELEPHONE) with cancel flag "0".
		LtvSender.sendLtv(context, LtvType.TELEPHONE, "0", amount, currency);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 */
	public static void sendCancelTelephone(Context context) {
		LtvSender.sendCancelTelephone(context, 0.0F);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendCancelTelephone(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendCancelTelephone(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendCancelTelephone(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "7" with cancel flag "1".
		LtvSender.sendLtv(context, LtvType.TELEPHONE, "1", amount, currency);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 */
	public static void sendLtvRequest(Context context) {
		LtvSender.sendLtvRequest(context, 0.0F);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendLtvRequest(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendLtvRequest(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendLtvRequest(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "8" (REQUEST) with cancel flag "0".
		LtvSender.sendLtv(context, LtvType.REQUEST, "0", amount, currency);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 */
	public static void sendCancelRequest(Context context) {
		LtvSender.sendCancelRequest(context, 0.0F);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendCancelRequest(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendCancelRequest(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendCancelRequest(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "8" with cancel flag "1".
		LtvSender.sendLtv(context, LtvType.REQUEST, "1", amount, currency);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 */
	public static void sendLtvOther1(Context context) {
		LtvSender.sendLtvOther1(context, 0.0F);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendLtvOther1(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendLtvOther1(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendLtvOther1(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "9" (OTHER1) with cancel flag "0".
		LtvSender.sendLtv(context, LtvType.OTHER1, "0", amount, currency);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 */
	public static void sendCancelOther1(Context context) {
		LtvSender.sendCancelOther1(context, 0.0F);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendCancelOther1(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendCancelOther1(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendCancelOther1(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "9" with cancel flag "1".
		LtvSender.sendLtv(context, LtvType.OTHER1, "1", amount, currency);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 */
	public static void sendLtvOther2(Context context) {
		LtvSender.sendLtvOther2(context, 0.0F);
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendLtvOther2(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendLtvOther2(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendLtvOther2(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "10" (OTHER2) with cancel flag "0".
		LtvSender.sendLtv(context, LtvType.OTHER2, "0", amount, currency);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 */
	public static void sendCancelOther2(Context context) {
		LtvSender.sendCancelOther2(context, 0.0F);
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 */
	public static void sendCancelOther2(Context context, float amount) throws IllegalArgumentException {
		Currency currency = LocaleUtils.getCurrency(context);
		LtvSender.sendCancelOther2(context, amount, currency == null ? null : currency.getCurrencyCode());
	}

	/**
	 * Send cancel ltv
	 * 
	 * @param context
	 * @param amount
	 * @param currencyCode
	 */
	public static void sendCancelOther2(Context context, float amount, String currencyCode) throws IllegalArgumentException {
		Currency currency = null;
		try {
			currency = Currency.getInstance(currencyCode);
		} catch (Throwable e) {
			Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
			currency = LocaleUtils.getCurrency(context);
		}
		// Type "10" with cancel flag "1".
		LtvSender.sendLtv(context, LtvType.OTHER2, "1", amount, currency);
	}

	/**
	 * Shared by every public sender. It resolves the currency code, checks the amount and starts
	 * one LtvSender. Only IllegalArgumentException escapes; any other failure is logged and
	 * dropped, and then no record is started.
	 */
	static void sendLtv(Context context, LtvType type, String cancelFlg, float amount, Currency currency) throws IllegalArgumentException {
		try {
			// package name
			String pkgName = SeedUtils.getPackageName(context);

			// date
			String date = SeedUtils.getCurrentDateGmt();

			// currency code
			String currencyCode = "XXX";
			// A null currency keeps "XXX". A code that is not three characters long is replaced by
			// the device currency's code, or by "XXX" when no device currency is available.
			if (currency != null) {
				try {
					currencyCode = currency.getCurrencyCode();
					if (currencyCode.length() != 3) {
						Currency deviceCurrency = LocaleUtils.getCurrency(context);
						if (deviceCurrency != null) {
							currencyCode = deviceCurrency.getCurrencyCode();
						} else {
							currencyCode = "XXX";
						}
					}
				} catch (Throwable e) {
					// A failure while reading the code also falls back to "XXX" instead of
					// aborting the send.
					Log.i(LtvSender.class.getCanonicalName(), String.valueOf(e.getMessage()));
					currencyCode = "XXX";
				}
			}

			// check parameter amount
			if (amount < 0.0F) {
				// Negative amounts are rejected only after the currency is resolved, and nothing
				// is started for them. NaN compares false here and passes. The amount is later
				// sent as Float.toString(amount): 1234.5f becomes "1234.5", 100f becomes "100.0"
				// and 1.0E7f becomes "1.0E7".
				throw new IllegalArgumentException("parameter 'amount' must not be less 0.");
			}

			// create object
			LtvSender sender = new LtvSender(context, pkgName, date, type.getValue(), cancelFlg, Float.toString(amount), currencyCode);

			// start sender
			sender.start();
		} catch (IllegalArgumentException e) {
			// The exception is logged and rethrown, which is why the public overloads declare
			// IllegalArgumentException.
			Log.w(LtvSender.class.getCanonicalName(), e.getClass().getCanonicalName() + ":" + e.getMessage());
			throw e;
		} catch (Throwable e) {
			// All other errors, including those from SeedUtils or start(), are only logged.
			Log.w(LtvSender.class.getCanonicalName(), e.getClass().getCanonicalName() + ":" + e.getMessage());
		}
	}

	/**
	 * Builds a record from values that are already formatted as strings. It passes null to the
	 * superclass where the other constructor passes a SeedLtv.
	 */
	LtvSender(Context context, String pkgName, String date, String ltvType, String cancelFlg, String amount, String currencyCode) {
		super(context, null);

		setPkgName(pkgName);
		setDate(date);
		setLtvType(ltvType);
		setCancelFlg(cancelFlg);
		setAmount(amount);
		setCurrencyCode(currencyCode);
	}

	/**
	 * Wraps an existing SeedLtv. This constructor sets none of the fields itself.
	 */
	LtvSender(Context context, SeedLtv ltv) {
		super(context, ltv);
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLtvType() {
		return ltvType;
	}

	public void setLtvType(String ltvType) {
		this.ltvType = ltvType;
	}

	public String getCancelFlg() {
		return cancelFlg;
	}

	public void setCancelFlg(String cancelFlg) {
		this.cancelFlg = cancelFlg;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	@Override
	protected SeedHttpClient createClient() {
		// LTV events go through their own client from SeedHttpClientFactory.
		return SeedHttpClientFactory.getLtvClient();
	}

	@Override
	protected void onFirstRun() {
		// These are the keys the referrer service receives. The currency code goes under
		// "currency", not under the field's name.
		ContentValues values = new ContentValues();
		values.put("pkg_name", pkgName);
		values.put("date", date);
		values.put("ltv_type", ltvType);
		values.put("cancel_flg", cancelFlg);
		values.put("amount", amount);
		values.put("currency", currencyCode);

		// Reports the request under ACTION_SEND_LTV_CALLED with the raw field values.
		ServiceUtils.startReferrerService(getContext(), SeedPrivateConstants.ACTION_SEND_LTV_CALLED, values);
	}

	@Override
	protected void onSendComplete() {
		// Completion and failure both send createValues() from the superclass, not the map built
		// in onFirstRun.
		ServiceUtils.startReferrerService(getContext(), SeedPrivateConstants.ACTION_LTV_SEND_COMPLETED, createValues());
	}

	@Override
	protected void onSendFail() {
		ServiceUtils.startReferrerService(getContext(), SeedPrivateConstants.ACTION_LTV_SEND_FAILED, createValues());
	}
}
