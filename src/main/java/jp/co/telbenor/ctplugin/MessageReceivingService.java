/*
 * Turns GCM messages and scheduled alarms into status-bar notifications that open the Unity
 * activity. onHandleIntent reads two int switches from the app's private preferences. When
 * notifications are on, it passes the message's ticker, title and message extras to
 * postNotification, then releases the receiver's wake lock. The static overload called from Unity
 * instead schedules an AlarmReceiver broadcast carrying the same extras, and cancelNotification
 * removes such an alarm by rebuilding a matching PendingIntent.
 */
package jp.co.telbenor.ctplugin;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls
 * {@code ExternalReceiver.completeWakefulIntent()} to release the wake
 * lock.
 */
public class MessageReceivingService extends IntentService {

	public static final String UNITY_ACTIVITY_PACKAGE_NAME = "com.lorbebex.cttw";
	public static final String UNITY_ACTIVITY_CLASS_NAME = "com.lorbebex.cttw.UnityPlayerActivity";
	/**
	 * Every notification is posted under this one ID, so a new one replaces whatever this code
	 * showed before.
	 */
	private static final int NOTIFICATION_ID = 1;

	public MessageReceivingService() {
		super("MessageReceivingService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you
		// received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// An empty bundle means there is nothing to show, and control goes straight to releasing
		// the wake lock.
		if (!extras.isEmpty()) {
			// has effect of unparcelling Bundle

			// sharedpreferencesから、通知の設定値を取得
			SharedPreferences sp = getSharedPreferences(getPackageName(),
					Context.MODE_PRIVATE);

			// The switches are stored as ints. Any non-zero value counts as on, and a missing key
			// reads as 0, so both default to off.
			boolean isNotification = sp.getInt("notification", 0) != 0;
			boolean isNotificationSound = sp.getInt("notification_sound", 0) != 0;
			
			if (isNotification) {
				/*
				 * Filter messages based on message type; any other message
				 * types are ignored.
				 **/
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
					// Each of the three recognised types builds the same notification from the
					// extras. Any other type posts nothing.
					String ticker = extras.getString("ticker");
					String title = extras.getString("title");
					String message = extras.getString("message");
					
					postNotification(this, isNotificationSound, ticker, title, message);
					
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals(messageType)) {
					String ticker = extras.getString("ticker");
					String title = extras.getString("title");
					String message = extras.getString("message");

					postNotification(this, isNotificationSound, ticker, title, message);
					
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {
					String ticker = extras.getString("ticker");
					String title = extras.getString("title");
					String message = extras.getString("message");

					postNotification(this, isNotificationSound, ticker, title, message);
				}
			}
		}
		// Release the wake lock provided by the receiver.
		ExternalReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Builds and shows one notification that opens the Unity activity by class name and is
	 * dismissed when tapped.
	 */
	protected static void postNotification(Context context, boolean sound, String ticker, String title, String message) {
		Intent notificationIntent = new Intent();
		notificationIntent.setClassName(context, UNITY_ACTIVITY_CLASS_NAME);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		Resources resources = context.getResources();
		int iconId;

		// Icons are looked up by resource name at run time. If the drawable is absent,
		// getIdentifier returns 0.
		iconId = resources.getIdentifier("notification_small", "drawable", context.getPackageName());

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setSmallIcon(iconId)
				.setTicker(ticker).setContentTitle(title)
				.setContentText(message).setContentIntent(contentIntent)
				.setAutoCancel(true);

		iconId = resources.getIdentifier("notification_big",
				"drawable", context.getPackageName());

		builder.setLargeIcon(BitmapFactory.decodeResource(resources, iconId));

		// Lights are always on. Sound is added only when the caller asks for it.
		if (sound) {
			builder.setDefaults(Notification.DEFAULT_LIGHTS
					| Notification.DEFAULT_SOUND);
		} else {
			builder.setDefaults(Notification.DEFAULT_LIGHTS);
		}

		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
	
	
	
	
	
	/**
	 * Schedules a notification instead of posting it: at triggerAtMillis (wall-clock ms since the
	 * epoch) an RTC alarm broadcasts to AlarmReceiver with these extras. cmd is the request code,
	 * so each cmd is a separate alarm, and reusing one replaces that alarm's time and extras.
	 */
	public static void postNotification(boolean isSound, int cmd, String ticker, String title, String message, long triggerAtMillis) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();

		// A null or empty title falls back to the app_name string resource.
		if (title == null || title.length() == 0) {
			Resources resources = context.getResources();
			int id = resources.getIdentifier("app_name", "string", context.getPackageName());
			title = resources.getString(id);
		}

		// 通知ブロードキャストクラスを登録
		Intent intent = new Intent();
		intent.setClass(context, AlarmReceiver.class);

		intent.putExtra("sound", isSound);
		intent.putExtra("ticker", ticker);
		intent.putExtra("title", title);
		intent.putExtra("message", message);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, cmd, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC, triggerAtMillis, pi);
	}
	
	
	/**
	 * Cancels the alarm scheduled under the same cmd. PendingIntent matching compares the request
	 * code and target, not the extras, so the strings passed here need not equal the scheduled
	 * ones.
	 */
	public static void cancelNotification(boolean isSound, int cmd,  String ticker, String title, String message) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();

		if (title == null || title.length() == 0) {
			Resources resources = context.getResources();
			int id = resources.getIdentifier("app_name", "string", context.getPackageName());
			title = resources.getString(id);
		}

		// 通知ブロードキャストクラスを登録
		Intent intent = new Intent();
		intent.setClass(context, AlarmReceiver.class);

		intent.putExtra("sound", isSound);
	    intent.putExtra("ticker", ticker);
	    intent.putExtra("title", title);
	    intent.putExtra("message", message);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(context, cmd, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Cancelling an alarm that was never set has no effect.
		am.cancel(pi);
	}
	
}
