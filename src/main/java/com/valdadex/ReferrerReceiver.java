/*
 * Handles the install-referrer broadcast and ignores every other action or a null intent. It
 * passes the package name, install date and "referrer" extra to the referrer service. It then
 * hands the same intent to the receiver classes named in this receiver's manifest meta-data.
 * setPackageInfo must run before forwardOtherReceivers, because forwarding reads the metaData
 * field that setPackageInfo fills.
 */
package com.valdadex;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;

/**
 * Install referrer receiver handling
 * 
 */
public final class ReferrerReceiver extends BroadcastReceiver {
	/**
	 * These fields are filled by setPackageInfo and reset to null when this receiver's own
	 * component cannot be found.
	 */
	private PackageManager pm = null;
	private ActivityInfo receiverInfo = null;
	private Bundle metaData = null;

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The install date is read before the action is checked, so it is fetched even for
		// broadcasts that are then ignored.
		String installDate = SeedUtils.getInstallDate(context);

		// get intent action
		String action = null;
		if (intent != null) {
			action = intent.getAction();
		}

		// handle install referrer
		if (action != null && "com.android.vending.INSTALL_REFERRER".equals(action)) {
			// set package information
			this.setPackageInfo(context);

			// start service
			ServiceUtils.startReferrerService(context, action, SeedUtils.getPackageName(context), installDate, intent.getStringExtra("referrer"));

			// forward existing receivers
			this.forwardOtherReceivers(context, intent, SeedPrivateConstants.META_DATA_FORWARD_REFERRER);
		}
	}

	private void setPackageInfo(Context context) {
		Context applicationContext = context.getApplicationContext();
		pm = applicationContext.getPackageManager();
		try {
			receiverInfo = pm.getReceiverInfo(new ComponentName(applicationContext, ReferrerReceiver.class), PackageManager.GET_META_DATA);
			// When the receiver declares no meta-data, metaData keeps its earlier value; it is
			// null unless set before.
			if (receiverInfo != null && receiverInfo.metaData != null) {
				metaData = receiverInfo.metaData;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(this.getClass().getCanonicalName(), String.valueOf(e.getMessage()));
			pm = null;
			receiverInfo = null;
			metaData = null;
		}
	}

	private void forwardOtherReceivers(Context context, Intent intent, String metaDataName) {
		if (metaData == null) {
			return;
		}

		Set<String> keys = metaData.keySet();
		String key;
		// Only the key equal to metaDataName is acted on; every other meta-data entry is skipped.
		for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
			key = iterator.next();
			if (key.equals(metaDataName)) {
				Log.i(this.getClass().getCanonicalName(), "META DATA " + metaDataName + " IS DETECTED.");

				// semicolon-separated receiver class names
				String[] receivers = metaData.getString(key).split(";");
				// Each listed class is loaded by name, built with its no-argument constructor and
				// given the same context and intent. A failure for one entry is only logged and
				// the loop goes on. For example, with "a.B;c.D" and no class a.B, c.D still
				// receives the intent.
				for (int i = 0; i < receivers.length; i++) {
					try {
						Log.i(this.getClass().getCanonicalName(), "PASS INTENT TO " + receivers[i]);
						Class<?> clazz = Class.forName(receivers[i]);
						BroadcastReceiver receiver = (BroadcastReceiver) clazz.newInstance();
						receiver.onReceive(context, intent);
					} catch (IllegalAccessException e) {
						Log.i(this.getClass().getCanonicalName(), String.valueOf(e.getMessage()));
					} catch (InstantiationException e) {
						Log.i(this.getClass().getCanonicalName(), String.valueOf(e.getMessage()));
					} catch (ClassNotFoundException e) {
						Log.i(this.getClass().getCanonicalName(), String.valueOf(e.getMessage()));
					} catch (Throwable e) {
						Log.i(this.getClass().getCanonicalName(), String.valueOf(e.getMessage()));
					}
				}
			}
		}
	}
}
