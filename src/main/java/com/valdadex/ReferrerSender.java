/*
 * Configures the shared SeedSender flow for install-referrer rows: it picks the referrer HTTP
 * client and reports each outcome with ServiceUtils.startReferrerService. The actions it sends
 * (boot, send completed, send failed) are the ones ReferrerService.onStart dispatches on, so each
 * send result re-enters that service.
 */
package com.valdadex;

import android.content.Context;
import android.util.Log;

/**
 * @note referrer送信クラス。
 * 
 */
public final class ReferrerSender extends SeedSender {

	public ReferrerSender(final Context context) {
		super(context, null);
	}

	/**
	 * Package-private constructor used by ReferrerService.sendReferrer with the stored unsent row.
	 * The public constructor passes null instead.
	 */
	ReferrerSender(final Context context, final SeedReferrer referrer) {
		super(context, referrer);
	}

	/**
	 * @note HTTPアクセス用ラッパークラス生成(オーバーライド)。
	 */
	@Override
	protected SeedHttpClient createClient() {
		return SeedHttpClientFactory.getReferrerClient();
	}

	/**
	 * @note 初回実行時処理(オーバーライド)。
	 */
	@Override
	protected void onFirstRun() {
		// The 3000 ms wait always runs before the boot intent. An interruption or any other
		// throwable is only logged, and the boot intent is still sent.
		try {
			// 3秒待機してから起動Intentを投げる
			Thread.sleep(3000L);
		} catch(InterruptedException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");
		} catch(Throwable e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");
		}

		final String pkgName = SeedUtils.getPackageName(getContext());

		// アプリケーション起動Intent投げる
		ServiceUtils.startReferrerService(getContext(), SeedPrivateConstants.ACTION_APP_BOOTED, pkgName, SeedUtils.getInstallDate(getContext()), null);
	}

	/**
	 * @note 送信完了時処理(オーバーライド)。
	 */
	@Override
	protected void onSendComplete() {
		ServiceUtils.startReferrerService(getContext(), SeedPrivateConstants.ACTION_REFERRER_SEND_COMPLETED, createValues());
	}

	/**
	 * @note 送信エラー時処理(オーバーライド)。
	 */
	@Override
	protected void onSendFail() {
		ServiceUtils.startReferrerService(getContext(), SeedPrivateConstants.ACTION_REFERRER_SEND_FAILED, createValues());
	}

}
