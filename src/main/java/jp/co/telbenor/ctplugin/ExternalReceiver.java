/*
 * Redirects the received intent, with all its extras, to MessageReceivingService in the same
 * package and starts it as a wakeful service.
 */
package jp.co.telbenor.ctplugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM message and hands it to {@code MessageReceivingService}
 * while holding a wake lock, which the service releases when it is done.
 */
public class ExternalReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(),
				MessageReceivingService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		// RESULT_OK tells the sender of the ordered broadcast that the message was handled.
		setResultCode(Activity.RESULT_OK);
	}
}
