/*
 * Runs one send on its own thread. With no data it only calls onFirstRun. Otherwise it posts the
 * data's form body through the subclass's client, then calls onSendComplete when a body came back,
 * or onSendFail when none did or anything was thrown.
 */
package com.valdadex;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

/**
 * @note 送信抽象クラス。start()で別スレッドから処理します。
 * 
 */
abstract class SeedSender extends Thread implements SeedPrivateConstants {

	private final Context context;

	// 送信データ(nullなら初回実行)
	private final SeedData data;

	SeedSender(final Context context, final SeedData data) {
		super();
		this.context = context;
		this.data = data;
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * @note 送信データの値を受け取ります。
	 */
	protected ContentValues createValues() {
		// Returns a copy, so changes a subclass makes leave the data's values alone; data must not
		// be null here.
		return new ContentValues(data.values);
	}

	protected abstract SeedHttpClient createClient();

	protected abstract void onFirstRun();

	protected abstract void onSendComplete();

	protected abstract void onSendFail();

	@Override
	public void run() {
		if(data == null) {
			onFirstRun();
			return;
		}
		String body = null;
		try {
			body = createClient().post(data.getSendData());
		} catch(Throwable e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");
		}
		if(body != null) {
			onSendComplete();
		} else {
			onSendFail();
		}
	}

}
