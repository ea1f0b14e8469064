/*
 * Turns the alarm's extras back into the arguments of postNotification; a missing "sound" extra
 * counts as false and missing text extras arrive as null.
 */
package jp.co.telbenor.ctplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm that {@code MessageReceivingService.postNotification}
 * sets; posts the notification with the extras put there.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MessageReceivingService.postNotification(context,
				intent.getBooleanExtra("sound", false),
				intent.getStringExtra("ticker"),
				intent.getStringExtra("title"),
				intent.getStringExtra("message"));
	}
}
