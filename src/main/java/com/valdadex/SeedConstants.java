package com.valdadex;

/**
 * @note Appanalyzer Seed SDK共通用定数クラス。
 * 
 */
interface SeedConstants {

	// /////////////////////////////////////////////////
	// モジュール関連
	// /////////////////////////////////////////////////
	/**
	 * @summary SDKバージョン
	 */
	public static final String SDK_VERSION = "3.1";

}
