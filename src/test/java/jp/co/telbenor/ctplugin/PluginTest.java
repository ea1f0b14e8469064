/*
 * Launches UnityPlayerActivity under Robolectric before each test and checks the plug-ins. The
 * tests cover Unity's current activity, the root check, and push messages becoming notifications
 * depending on the "notification" preference. They also cover local notifications scheduled with
 * AlarmManager and cancelled again. Robolectric does not run broadcasts or services on its own, so
 * the helpers idle the main looper and start the recorded service by hand.
 */
package jp.co.telbenor.ctplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.lorbebex.cttw.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	private Application context;
	private NotificationManager notifications;
	private UnityPlayerActivity activity;

	@Before
	public void launch() {
		context = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		activity = Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup().get();
	}

	@Test
	public void launchingTheAppSetsUnitysCurrentActivity() {
		assertSame(activity, UnityPlayer.currentActivity);
	}

	@Test
	public void rootCheckRunsFromUnity() {
		// A build machine has no otacerts.zip, so the first check decides: rooted.
		assertTrue(RootCheck.isRooted());
	}

	/** A GCM message broadcast, and the started service handled, as Android does both. */
	private void receivePush() {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
				.putExtra("ticker", "tick").putExtra("title", "Hello").putExtra("message", "World");
		// Sent as an ordered broadcast, matching ExternalReceiver, which sets a result code.
		context.sendOrderedBroadcast(push, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(context).getNextStartedService();
		// onHandleIntent is called directly on the created service, so the message is handled on
		// the test thread rather than on a worker.
		Robolectric.buildService(MessageReceivingService.class, started).create().get().onHandleIntent(started);
	}

	@Test
	public void pushPostsANotificationOnlyWhenEnabled() {
		// commit writes synchronously, so the setting is in place before the push is handled.
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("notification", 0).commit();
		receivePush();
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("notification", 1).commit();
		receivePush();
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Hello", shadowOf(n).getContentTitle());
		assertEquals("World", shadowOf(n).getContentText());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The wake lock taken by startWakefulService must be released once handling is done.
		assertFalse(lock.isHeld());
	}

	@Test
	public void localNotificationFiresAndCancels() throws Exception {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		MessageReceivingService.postNotification(true, 3, "tick", "", "Soon", 123456789L);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(123456789L, alarm.getTriggerAtMs());

		// Firing the alarm's PendingIntent by hand sends the broadcast for AlarmReceiver, and
		// idling the looper runs it, which posts the notification.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		// The title passed was empty, yet the notification shows "Back end", so an empty title is
		// replaced by a fixed one.
		assertEquals("Back end", shadowOf(n).getContentTitle());
		assertEquals("Soon", shadowOf(n).getContentText());
		// Tapping the notification opens UnityPlayerActivity.
		assertEquals(UnityPlayerActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Cancelling takes no time argument, yet it removes the alarm that was set with the same
		// other arguments.
		MessageReceivingService.cancelNotification(true, 3, "tick", "", "Soon");
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
