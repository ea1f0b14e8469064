package com.valdadex;

/**
 * Eagerly created singleton. Every call returns a new client, so clients share no state.
 */
final class SeedHttpClientFactory {
	
	private static SeedHttpClientFactory instance = new SeedHttpClientFactory();
	
	private SeedHttpClientFactory() {
		
	}
	
	/**
	 * インスタンス取得
	 */
	public static SeedHttpClientFactory getInstance() {
		return instance;
	}

	/**
	 * APIクライアントを取得。
	 * 
	 * @param isLtv
	 **/
	SeedHttpClient getSeedHttpClient(boolean isLtv) {
		return new SeedHttpClient(isLtv);
	}

	/**
	 * Client for the LTV endpoint; getReferrerClient gives the referrer endpoint.
	 */
	static SeedHttpClient getLtvClient() {
		return SeedHttpClientFactory.getInstance().getSeedHttpClient(true);
	}

	static SeedHttpClient getReferrerClient() {
		return SeedHttpClientFactory.getInstance().getSeedHttpClient(false);
	}
	
}
