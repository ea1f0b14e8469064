/*
 * Runs the whole flow once against the local TrackerServer. It starts the Unity activity and the
 * SDK, sends the install referrer broadcast, then records a purchase. After each step it waits
 * until ServiceHost has delivered the matching completed action.
 */
package com.valdadex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorbebex.cttw.UnityPlayerActivity;
import com.valdadex.unity.ReferrerSenderUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracker.TrackerServer;

/**
 * The start (mvn test -Dtest=AppExample): launches the app under Robolectric and plays the hosts'
 * part, Unity's, the Play Store's, Android's and the game's; the tracking stand-in prints each
 * post that it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

	@Test
	public void run() throws Exception {
		TrackerServer.start();
		final Application app = RuntimeEnvironment.getApplication();
		final ServiceHost android = new ServiceHost();

		final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup().get();
		ReferrerSenderUnity.start(activity);

		// The referrer is percent-encoded; SeedReferrer decodes it to
		// utm_source=example&utm_medium=banner before storing it.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source%3Dexample%26utm_medium%3Dbanner"));
		// Delivers the queued broadcast to the app's receivers on the main looper; without this
		// step no service intent would be pending for runUntil.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(android.runUntil(SeedPrivateConstants.ACTION_REFERRER_SEND_COMPLETED, 15000));

		LtvSender.sendLtvConsumption(activity, 1200f, "JPY");
		assertTrue(android.runUntil(SeedPrivateConstants.ACTION_LTV_SEND_COMPLETED, 15000));
	}
}
