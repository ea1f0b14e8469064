/*
 * Holds the intent action names that the SDK passes to ReferrerService, one for each step of a
 * referrer or LTV send (booted, called, completed, failed). It also holds the meta-data key that
 * names the receivers to which the install referrer is forwarded.
 */
package com.valdadex;

/**
 * @note Appanalyzer Seed SDK内部用定数クラス。
 * 
 */
interface SeedPrivateConstants extends SeedConstants {

	// /////////////////////////////////////////////////
	// ReferrerServiceアクション
	// /////////////////////////////////////////////////
	public static final String ACTION_APP_BOOTED = "com.valdadex.action.APP_BOOTED";
	/**
	 * The tests wait for these completed and failed actions to learn that a send has finished.
	 */
	public static final String ACTION_REFERRER_SEND_COMPLETED = "com.valdadex.action.REFERRER_SEND_COMPLETED";
	public static final String ACTION_REFERRER_SEND_FAILED = "com.valdadex.action.REFERRER_SEND_FAILED";
	public static final String ACTION_SEND_LTV_CALLED = "com.valdadex.action.SEND_LTV_CALLED";
	public static final String ACTION_LTV_SEND_COMPLETED = "com.valdadex.action.LTV_SEND_COMPLETED";
	public static final String ACTION_LTV_SEND_FAILED = "com.valdadex.action.LTV_SEND_FAILED";

	/**
	 * @summary force_stop extraの値
	 */
	public static final String ACTION_CLOSE = "com.valdadex.action.CLOSE";

	/**
	 * @summary ReferrerReceiverのmeta-data名。値は転送先レシーバのクラス名(";"区切り)
	 */
	public static final String META_DATA_FORWARD_REFERRER = "com.valdadex.FORWARD_REFERRER";

}
