/*
 * Receives the install-referrer broadcast and the SDK's own actions, stores referrer and LTV rows
 * through SeedDbHelper, and starts a ReferrerSender or LtvSender for the next unsent row. onStart
 * dispatches by action; boot and LTV-call intents save a row and then call sendReferrer, which
 * sends an unsent referrer first and falls through to sendLtv only once a sent referrer exists. A
 * sender's completion intent marks its row sent and triggers the next send, so rows go out one at
 * a time in a chain; a failure intent only marks the row unsent. A timer thread stops the service
 * 60 seconds after the last intent, and forceStop stops it through a bind carrying a force_stop
 * extra.
 */
package com.valdadex;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * @note referrer受信サービスクラス。
 * 
 */
public final class ReferrerService extends Service implements SeedConstants {
	// タイムアウト時間(秒)
	private static final int SERVICE_TIMEOUT_SEC = 60;
	// Referer必須キーワード
	private static final String UTM_SOURCE = "utm_source";

	// 自身を停止させるためのスレッド
	private Thread selfStopThread;

	// 送信状態管理用
	private int referrerCounter;
	/**
	 * Guards for sendReferrer and sendLtv: each counter is 1 only while its method body runs and
	 * is back to 0 when it returns, so a nested call during that window does nothing.
	 */
	private int ltvCounter;

	/**
	 * このサービスが生成されたときに一度だけ呼び出されます。
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// 送信フラグを未送信に強制的にもどす(異常終了セーフ)
		setReferrerUnsend(null);
		// Both resets pass a null id, so which rows they cover is decided by SeedDbHelper; doing
		// it in onCreate means it runs once per service instance, before any intent is handled.
		setLtvUnsend(null);

		// Counters start at 0 so the first sendReferrer and sendLtv calls are not skipped.
		referrerCounter = 0;
		ltvCounter = 0;
	}

	/**
	 * このサービスがContext.startService(Intent)によって起動されたときに呼び出されます。
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// The base implementation forwards to onStart, where all intent handling happens.
		// START_NOT_STICKY means a killed service is not recreated just to receive a null intent.
		super.onStartCommand(intent, flags, startId);

		// サービス停止時は自動で再起動しない
		return Service.START_NOT_STICKY;
	}

	/**
	 * このサービスがContext.startService(Intent)によって起動されたときに呼び出されます。
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(final Intent intent, final int startId) {
		try {
			super.onStart(intent, startId);

			// A null intent stops the service at once and never arms the timer.
			if(intent == null) {
				// intentが無い場合はサービス停止
				stopReferrerService();

			} else {
				// 自動自殺スレッド設定開始
				setAutoStop();

				// Every non-null intent reaches here after setAutoStop, so the 60 s countdown
				// restarts even for an unknown action, which then stops the service immediately.
				final String action = intent.getAction();

				// Market install broadcast; the handler reads the pkg_name, date and referrer
				// extras from the same intent.
				if("com.android.vending.INSTALL_REFERRER".equals(action)) {
					onAppInstalled(intent);

				} else if(SeedPrivateConstants.ACTION_APP_BOOTED.equals(action)) {
					onAppBooted(intent);

				} else if(SeedPrivateConstants.ACTION_REFERRER_SEND_COMPLETED.equals(action)) {
					onSendReferrerCompleted(intent);

				} else if(SeedPrivateConstants.ACTION_REFERRER_SEND_FAILED.equals(action)) {
					onSendReferrerFailed(intent);

				} else if(SeedPrivateConstants.ACTION_SEND_LTV_CALLED.equals(action)) {
					onSendLtvCalled(intent);

				} else if(SeedPrivateConstants.ACTION_LTV_SEND_COMPLETED.equals(action)) {
					onSendLtvCompleted(intent);

				} else if(SeedPrivateConstants.ACTION_LTV_SEND_FAILED.equals(action)) {
					onSendLtvFailed(intent);

				} else {
					// サービス停止
					stopReferrerService();

				}
			}

		} catch(Throwable e) {
			// Any throwable from a handler is logged and the service stops right away instead of
			// waiting for the timer.
			Log.w(this.getClass().getCanonicalName(), e.getClass().getSimpleName() + ":" + e.getMessage());
			stopReferrerService();
		}
	}

	/**
	 * 自殺スレッド設定。
	 */
	private synchronized void setAutoStop() {
		// Cancels any earlier timer first, so each handled intent restarts the countdown and the
		// service stops 60 seconds after the latest one. Synchronized with killSelfStopThread, which
		// the timer thread calls, so the timer never clears a newer timer from the field.
		killSelfStopThread();

		// Counts 60 one-second sleeps, 60 × 1000 ms = 60 s. An interrupt from killSelfStopThread
		// clears stopFlg and the thread ends without stopping the service; any other throwable
		// breaks with stopFlg still true, so the service stops early.
		selfStopThread = new Thread() {
			@Override
			public void run() {
				boolean stopFlg = true;
				for(int i = 0; i < SERVICE_TIMEOUT_SEC; i++) {
					try {
						sleep(1 * 1000);
					} catch(InterruptedException e) {
						stopFlg = false;
						break;
					} catch(Throwable e) {
						Log.w(this.getClass().getCanonicalName(), e.getClass().getSimpleName() + ":" + e.getMessage());
						break;
					}
				}
				if(stopFlg) {
					stopReferrerService();
				}
			}
		};

		selfStopThread.start();
	}

	/**
	 * REFERRER解析。
	 * @param intent インテント。
	 * @return REFERRER保存用データ。
	 */
	private String[] getReferrerDataFromIntent(final Intent intent) {
		// Returns {referrer, date, pkgName}. A null referrer becomes "". When the text lacks
		// "utm_source", the market history pair replaces the referrer (index 0) and date (index
		// 1), each only if non-null. Example: referrer "a=b", history {"utm_source=x", null} gives
		// {"utm_source=x", intent date, pkg}.
		String pkgName = intent.getStringExtra("pkg_name");
		String date = intent.getStringExtra("date");
		String referrer = intent.getStringExtra("referrer");

		if(referrer == null) {
			referrer = "";
		}

		if( !referrer.contains(UTM_SOURCE)) {
			final String[] marketHistory = SeedUtils.getReferrerFromMarketHistory(this);
			if(marketHistory[0] != null) {
				referrer = marketHistory[0];
			}
			if(marketHistory[1] != null) {
				date = marketHistory[1];
			}
		}

		return new String[] {
				referrer, date, pkgName
		};
	}

	/**
	 * サービス停止処理。
	 * @param context {@link Context}
	 */
	public static void forceStop(final Context context) {
		// Binds with BIND_AUTO_CREATE and unbinds at once. The only purpose is to deliver an
		// intent whose force_stop extra equals ACTION_CLOSE to onBind; the connection callbacks do
		// nothing.
		final Intent intent = new Intent(context, ReferrerService.class);
		intent.putExtra("force_stop", SeedPrivateConstants.ACTION_CLOSE);
		final ServiceConnection connect = new ServiceConnection() {
			@Override
			public void onServiceConnected(final ComponentName comp, final IBinder iBinder) {
			}

			@Override
			public void onServiceDisconnected(final ComponentName comp) {
			}
		};
		context.bindService(intent, connect, Context.BIND_AUTO_CREATE);
		context.unbindService(connect);
	}

	/**
	 * ServiceConnection.onServiceConnected呼び出し用。
	 * {@inheritDoc}
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		// Returns null, so no client ever gets a binder; a bind intent with force_stop equal to
		// ACTION_CLOSE only stops the service.
		final String forceStop = intent.getStringExtra("force_stop");
		if(forceStop != null && forceStop.equals(SeedPrivateConstants.ACTION_CLOSE)) {
			stopReferrerService();
		}
		return null;
	}

	/******************************************************************************
	 * アプリ起動時処理
	 ******************************************************************************/
	/**
	 * ダウンロード時Intent処理。
	 * @param intent 判定用Intent
	 */
	private void onAppInstalled(final Intent intent) {
		// referrerの取得・保存時にエラー発生しても、次回起動時に回復するようにする

		final String pkgName = intent.getStringExtra("pkg_name");

		// A row is saved only when the package has no referrer stored yet, so a repeated install
		// broadcast does not add a duplicate. Unlike the boot path, this saves even when the date
		// is null.
		final SeedDbHelper dbHelper = new SeedDbHelper(this);
		final boolean exist = dbHelper.checkReferrerExists(pkgName);
		dbHelper.close();
		if( !exist) {
			final String[] data = getReferrerDataFromIntent(intent);

			saveReferrer(data[0], // REFERRER
					data[1], // DATE
					data[2] // PACKAGE
					);
		}
	}

	/**
	 * 起動時処理。
	 * @param intent
	 */
	private void onAppBooted(final Intent intent) {
		final String pkgName = intent.getStringExtra("pkg_name");

		// 保存されていなければ保存する
		final SeedDbHelper dbHelper = new SeedDbHelper(this);
		final boolean exist = dbHelper.checkReferrerExists(pkgName);
		dbHelper.close();
		if( !exist) {
			final String[] data = getReferrerDataFromIntent(intent);
			// The boot path saves only when a date is known, from the intent or from market
			// history. sendReferrer then runs whether or not anything was saved.
			if(data[1] != null) {
				saveReferrer(data[0], // REFERRER
						data[1], // DATE
						data[2] // PACKAGE
						);
			}
		}

		sendReferrer(intent);
	}

	/******************************************************************************
	 * REFERRER
	 ******************************************************************************/

	/**
	 * 送信完了Intent処理。
	 * @param intent 判定用Intent
	 */
	private void onSendReferrerCompleted(final Intent intent) {
		// Marks the row sent by its _id and then calls sendReferrer again, which either sends the
		// next unsent referrer or moves on to LTV.
		final String id = intent.getStringExtra("_id");
		setReferrerSent(id);

		sendReferrer(intent);
	}

	/**
	 * 送信失敗Intent処理。
	 * @param intent 判定用Intent
	 */
	private void onSendReferrerFailed(final Intent intent) {
		final String id = intent.getStringExtra("_id");
		// Failure only resets the row; nothing retries until a later boot, LTV call or completion
		// intent calls sendReferrer again.
		setReferrerUnsend(id);
	}

	/******************************************************************************
	 * LTV
	 ******************************************************************************/

	/**
	 * SendLTV呼び出し時処理。
	 * @param intent 判定用Intent
	 */
	private void onSendLtvCalled(final Intent intent) {
		// ログ保存
		final String pkgName = intent.getStringExtra("pkg_name");

		// referrerの取得
		String referrer = "";

		final SeedDbHelper dbHelper = new SeedDbHelper(this);
		// The LTV row takes the referrer text of the package's sent referrer row, or "" when none
		// has been sent yet.
		final SeedReferrer dbReferrer = dbHelper.getSentReferrer(pkgName);
		dbHelper.close();

		if(dbReferrer != null) {
			referrer = dbReferrer.getReferrer();
		}

		final String date = intent.getStringExtra("date");
		final String ltvType = intent.getStringExtra("ltv_type");
		final String cancelFlg = intent.getStringExtra("cancel_flg");
		final String amount = intent.getStringExtra("amount");
		final String currency = intent.getStringExtra("currency");

		saveLtv(referrer, // REFERRER
				pkgName, // PACKAGE
				date, // DATE
				ltvType, // LTV_TYPE
				cancelFlg, // CANCEL
				amount, // AMOUNT
				currency // CURRENCY
				);

		// Calls sendReferrer rather than sendLtv, so the new LTV row goes out only once no unsent
		// referrer remains and a sent one exists.
		sendReferrer(intent);
	}

	/**
	 * LTV送信完了Intent処理。
	 * @param intent 判定用Intent
	 */
	private void onSendLtvCompleted(final Intent intent) {
		final String id = intent.getStringExtra("_id");
		setLtvSent(id);

		// Chains to the next unsent LTV row for the package; referrers are not rechecked on this
		// path.
		sendLtv(intent);
	}

	/**
	 * LTV送信失敗Intent処理。
	 * @param intent 判定用Intent
	 */
	private void onSendLtvFailed(final Intent intent) {
		final String id = intent.getStringExtra("_id");
		setLtvUnsend(id);
	}

	/******************************************************************************
	 * 送信処理
	 ******************************************************************************/
	/**
	 * REFERRER+LTV
	 * @param intent 判定用Intent
	 */
	private void sendReferrer(final Intent intent) {
		// Cases: an unsent referrer starts a ReferrerSender and stops there. With no unsent row
		// but a sent one, sendLtv runs. With neither, nothing is sent.
		if(referrerCounter == 0) {
			referrerCounter++;
			if(referrerCounter == 1) {
				final SeedDbHelper refDbHelper = new SeedDbHelper(this);
				final SeedReferrer refData = refDbHelper.getUnsendReferrer(intent.getStringExtra("pkg_name"));
				refDbHelper.close();
				if(refData != null) {
					final ReferrerSender sender = new ReferrerSender(this, refData);
					sender.start();
				} else {
					// 未送信referrerが無く、送信済みreferrerがあればLTVを送信
					final SeedDbHelper checkDbHelper = new SeedDbHelper(this);
					final boolean exists = checkDbHelper.checkSentReferrerExists(intent.getStringExtra("pkg_name"));
					checkDbHelper.close();

					if(exists) {
						sendLtv(intent);
					}
				}
			}
			referrerCounter--;
		}
	}

	/**
	 * REFERRER登録。
	 * @param referrer REFERRER
	 * @param date 日付
	 * @param pkgName パッケージ
	 * @return 登録完了フラグ
	 */
	private boolean saveReferrer(final String referrer, final String date, final String pkgName) {
		// Builds the row with SeedReferrer.getDbData and returns the insert result. Any throwable
		// is logged and gives false, and the helper is closed in finally on every path.
		boolean ret = false;
		final SeedDbHelper dbHelper = new SeedDbHelper(this);

		try {
			ret = dbHelper.insertReferrer(SeedReferrer.getDbData(this, // CONTEXT
					referrer, // REFERRER
					pkgName, // PACKAGE
					date // DATE
					));

		} catch(SecurityException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");

		} catch(IllegalArgumentException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");

		} catch(Throwable e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");

		} finally {
			dbHelper.close();
		}

		return ret;
	}

	/**
	 * REFERRER送信完了フラグを更新。
	 * @param id SQLiteのID
	 * @return 送信完了フラグ
	 */
	private boolean setReferrerSent(final String id) {
		boolean ret = false;

		try {
			final SeedDbHelper dbHelper = new SeedDbHelper(this);

			// Returns the helper's result; any throwable is logged and gives false.
			ret = dbHelper.setReferrerSent(id);

			dbHelper.close();

		} catch(SecurityException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");

		} catch(IllegalArgumentException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");

		} catch(Throwable e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");
		}

		return ret;
	}

	/**
	 * REFERRER未送信フラグを更新。
	 * @param id SQLiteのID
	 * @return 未送信フラグ
	 */
	private boolean setReferrerUnsend(final String id) {
		boolean ret = false;

		try {
			final SeedDbHelper dbHelper = new SeedDbHelper(this);

			ret = dbHelper.setReferrerUnsend(id);

			dbHelper.close();

		} catch(SecurityException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");

		} catch(IllegalArgumentException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");

		} catch(Throwable e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");
		}

		return ret;
	}

	/******************************************************************************
	 * LTV送信処理
	 ******************************************************************************/

	/**
	 * LTV送信処理。
	 * @param intent
	 */
	private void sendLtv(final Intent intent) {
		// Before picking a row, the package's sent referrer text is passed to setLtvKeyword, so
		// rows saved with an empty referrer in onSendLtvCalled can receive it before sending.
		if(ltvCounter == 0) {
			ltvCounter++;

			final String pkgName = intent.getStringExtra("pkg_name");
			// referrerが保存されているか
			final SeedDbHelper refCheckDbHelper = new SeedDbHelper(this);
			final SeedReferrer refData = refCheckDbHelper.getSentReferrer(pkgName);
			refCheckDbHelper.close();

			// referrer記録が存在する場合
			if(refData != null) {
				// LTVテーブルの空きキーワードにREFERRERを追加する
				final SeedDbHelper ltvKwDbHelper = new SeedDbHelper(this);
				ltvKwDbHelper.setLtvKeyword(pkgName, refData.getReferrer());
				ltvKwDbHelper.close();
			}

			if(ltvCounter == 1) {
				final SeedDbHelper ltvDbHelper = new SeedDbHelper(this);
				final SeedLtv ltvData = ltvDbHelper.getUnsendLtv(pkgName);
				ltvDbHelper.close();

				// Starts at most one LtvSender per call; the next row is sent only after its
				// completion intent reaches onSendLtvCompleted.
				if(ltvData != null) {
					final LtvSender sender = new LtvSender(this, ltvData);
					sender.start();
				}
			}
			ltvCounter--;
		}
	}

	/**
	 * LTV登録。
	 * @param referrer REFERRER
	 * @param pkgName パッケージ
	 * @param date 日付
	 * @param ltvType 購入/解約フラグ
	 * @param cancelFlg キャンセルフラグ
	 * @param amount 金額
	 * @param currency 通貨
	 * @return 登録完了フラグ
	 */
	private boolean saveLtv(final String referrer, final String pkgName, final String date, final String ltvType, final String cancelFlg, final String amount, final String currency) {
		boolean ret = false;
		final SeedDbHelper dbHelper = new SeedDbHelper(this);
		// Returns the insert result of the row built by SeedLtv.getDbData. Any throwable is logged
		// and gives false, and the helper is always closed.
		try {
			ret = dbHelper.insertLtv(SeedLtv.getDbData(this, referrer, pkgName, date, ltvType, cancelFlg, amount, currency));

		} catch(SecurityException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");

		} catch(IllegalArgumentException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");

		} catch(Throwable e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");

		} finally {
			dbHelper.close();
		}
		return ret;
	}

	/**
	 * LTV送信完了フラグを更新。
	 * @param id SQLiteのID
	 * @return 送信完了フラグ
	 */
	private boolean setLtvSent(final String id) {
		boolean ret = false;
		try {
			final SeedDbHelper dbHelper = new SeedDbHelper(this);
			ret = dbHelper.setLtvSent(id);
			dbHelper.close();

		} catch(SecurityException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");

		} catch(IllegalArgumentException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");

		} catch(Throwable e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");
		}
		return ret;
	}

	/**
	 * LTV未送信フラグを更新。
	 * @param id SQLiteのID
	 * @return 未送信フラグ
	 */
	private boolean setLtvUnsend(final String id) {
		boolean ret = false;
		try {
			final SeedDbHelper dbHelper = new SeedDbHelper(this);
			ret = dbHelper.setLtvUnsend(id);
			dbHelper.close();

		} catch(SecurityException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");

		} catch(IllegalArgumentException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");

		} catch(Throwable e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage() + "");
		}
		return ret;
	}

	/******************************************************************************
	 * ライフサイクル
	 ******************************************************************************/

	/**
	 * サービス停止処理。
	 */
	private void stopReferrerService() {
		// Cancels the timer before stopSelf so an interrupt cannot leave a countdown running for
		// this instance; a failing stopSelf is only logged.
		killSelfStopThread();
		try {
			stopSelf();
		} catch(Throwable e) {
			Log.w(this.getClass().getCanonicalName(), e.getClass().getSimpleName() + ":" + e.getMessage());
		}
	}

	/**
	 * 自殺スレッド停止。
	 */
	private synchronized void killSelfStopThread() {
		// The interrupt makes the timer thread exit without stopping the service. Clearing the
		// field makes a second call a no-op.
		if(selfStopThread != null) {
			selfStopThread.interrupt();
			selfStopThread = null;
		}
	}

}
