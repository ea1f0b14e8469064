/*
 * Runs the SDK under Robolectric against the local TrackerServer, with ServiceHost feeding started
 * intents to ReferrerService. The tests cover referrer storage and forwarding, sending with retry,
 * the install-date fallback, LTV posts, currency defaults, rejected amounts, force stop, form
 * encoding and row locking. setUp clears the server's record, so indexes into RECEIVED count from
 * each test's first post.
 */
package com.valdadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import tracker.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest implements SeedPrivateConstants {

	private static final String PKG = "com.lorbebex.cttw";
	private Application context;
	private ServiceHost host;

	/** Named in ReferrerReceiver's meta-data; keeps what is forwarded to it. */
	public static class Forward extends BroadcastReceiver {
		/**
		 * Static because Android makes a new receiver object for each broadcast; each test clears
		 * it first.
		 */
		static final List<Intent> RECEIVED = new ArrayList<>();

		@Override
		public void onReceive(Context context, Intent intent) {
			RECEIVED.add(intent);
		}
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		host = new ServiceHost();
		TrackerServer.start();
		TrackerServer.RECEIVED.clear();
	}

	/** The Play Store's broadcast, delivered as Android delivers it. */
	private void installReferrer() throws Exception {
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(PKG)
				.putExtra("referrer", "utm_source%3Dad1%26utm_medium%3Dbanner"));
		shadowOf(Looper.getMainLooper()).idle();
		// Waiting on the Play Store's action works because the intent started for ReferrerService
		// carries that same action.
		assertTrue(host.runUntil("com.android.vending.INSTALL_REFERRER", 5000));
	}

	private static Map<String, String> received(int i, String path) {
		// Checking the path first makes a post that arrived out of order fail here, not later as a
		// wrong field value.
		assertEquals(path, TrackerServer.RECEIVED.get(i).path);
		return TrackerServer.RECEIVED.get(i).fields;
	}

	@Test
	public void installReferrerIsStoredOnceAndForwarded() throws Exception {
		final ActivityInfo info = new ActivityInfo();
		info.packageName = PKG;
		info.name = ReferrerReceiver.class.getName();
		info.metaData = new Bundle();
		info.metaData.putString(META_DATA_FORWARD_REFERRER, Forward.class.getName());
		// Registers ReferrerReceiver with meta-data naming Forward, as a manifest entry would, so
		// forwarded broadcasts reach Forward.
		shadowOf(context.getPackageManager()).addOrUpdateReceiver(info);
		Forward.RECEIVED.clear();

		installReferrer();
		installReferrer();

		// Two identical broadcasts leave a single unsent row, because the repeat is not stored
		// again.
		assertEquals("0", ServiceHost.sentFlags("trn_referrer"));
		final SeedDbHelper helper = new SeedDbHelper(context);
		assertEquals("utm_source=ad1&utm_medium=banner", new GetReferrerQuery(helper.getReadableDatabase(), PKG, null).get().getReferrer());
		helper.close();
		assertEquals(2, Forward.RECEIVED.size());
		// Forward gets both broadcasts with the referrer still percent-encoded, while the stored
		// row holds it decoded.
		assertEquals("utm_source%3Dad1%26utm_medium%3Dbanner", Forward.RECEIVED.get(0).getStringExtra("referrer"));
	}

	@Test
	public void startSendsTheReferrerAndRetriesAfterAFailure() throws Exception {
		installReferrer();
		// With the server stopped the post fails, and the row must stay unsent ("0") so the next
		// start can send it.
		TrackerServer.stop();
		new ReferrerSender(context).start();
		assertTrue(host.runUntil(ACTION_REFERRER_SEND_FAILED, 10000));
		assertEquals("0", ServiceHost.sentFlags("trn_referrer"));

		TrackerServer.start();
		new ReferrerSender(context).start();
		assertTrue(host.runUntil(ACTION_REFERRER_SEND_COMPLETED, 10000));
		assertEquals("1", ServiceHost.sentFlags("trn_referrer"));
		// Index 0 is the retried post: the failed one never reached the server, so it was not
		// recorded.
		final Map<String, String> fields = received(0, "/api/referrer.php");
		assertEquals("ad1", fields.get("utm_source"));
		assertEquals("banner", fields.get("utm_medium"));
		assertEquals(PKG, fields.get("pkg_name"));
		assertTrue(fields.keySet().containsAll(List.of("date", "inch", "ua", "country", "language", "operator")));
	}

	@Test
	public void startWithNoReferrerSendsTheInstallDate() throws Exception {
		new ReferrerSender(context).start();
		assertTrue(host.runUntil(ACTION_REFERRER_SEND_COMPLETED, 10000));
		assertEquals("1", ServiceHost.sentFlags("trn_referrer"));
		assertEquals(SeedUtils.getInstallDate(context), received(0, "/api/referrer.php").get("date"));
	}

	@Test
	public void ltvFollowsTheReferrerAndIsSentOneAfterAnother() throws Exception {
		installReferrer();
		// installReferrer only stores the row, so the LTV call sends the referrer first as post 0,
		// then the LTV as post 1.
		LtvSender.sendLtvConsumption(context, 1200f, "JPY");
		assertTrue(host.runUntil(ACTION_LTV_SEND_COMPLETED, 10000));
		LtvSender.sendCancelSubscription(context, 300f, "XYZ");
		assertTrue(host.runUntil(ACTION_LTV_SEND_COMPLETED, 10000));

		assertEquals("1", ServiceHost.sentFlags("trn_referrer"));
		assertEquals("11", ServiceHost.sentFlags("trn_ltv"));
		received(0, "/api/referrer.php");
		Map<String, String> ltv = received(1, "/api/ltv.php");
		assertEquals("ad1", ltv.get("utm_source"));
		// Type 1 with cancel flag 0 is a consumption, and the float 1200 arrives as "1200.0".
		assertEquals(List.of("1", "0", "1200.0", "JPY"), List.of(ltv.get("ltv_type"), ltv.get("cancel_flg"), ltv.get("amount"), ltv.get("currency")));
		ltv = received(2, "/api/ltv.php");
		// Cancelling a subscription sends type 3 and flag 1, and the unknown code XYZ is replaced
		// by the device currency from LocaleUtils.
		assertEquals(List.of("3", "1", "300.0", LocaleUtils.getCurrency(context).getCurrencyCode()),
				List.of(ltv.get("ltv_type"), ltv.get("cancel_flg"), ltv.get("amount"), ltv.get("currency")));
	}

	/**
	 * The "en" locale has no country, so no device currency can be derived and the ISO code XXX is
	 * sent instead.
	 */
	@Test
	@Config(qualifiers = "en")
	public void noDeviceCurrencySendsXXX() throws Exception {
		installReferrer();
		LtvSender.sendLtvConsumption(context, 5f);
		assertTrue(host.runUntil(ACTION_LTV_SEND_COMPLETED, 10000));
		assertEquals("XXX", received(1, "/api/ltv.php").get("currency"));
	}

	@Test
	public void negativeAmountThrowsAndStoresNothing() throws Exception {
		// The negative amount throws in the calling thread before anything is queued, so no
		// service start is recorded.
		assertThrows(IllegalArgumentException.class, () -> LtvSender.sendLtvConsumption(context, -1f));
		Thread.sleep(200);
		assertNull(shadowOf(context).getNextStartedService());
	}

	@Test
	public void forceStopStopsTheService() {
		final ServiceController<ReferrerService> service = Robolectric.buildService(ReferrerService.class).create();
		// forceStop binds to the service; this wrapper routes the bind to the controller, so
		// onBind runs on the same service that the test inspects.
		ReferrerService.forceStop(new ContextWrapper(context) {
			@Override
			public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
				// Android creates the service if needed and binds it
				service.withIntent(intent).bind();
				return true;
			}

			@Override
			public void unbindService(ServiceConnection conn) {
			}
		});
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void sendDataEncodesTheReferrerPairsAndTheExtraFields() throws Exception {
		final SeedReferrer referrer = new SeedReferrer();
		referrer.setReferrer("utm_source=a b&x&k=a=b");
		referrer.setOperator("NTT docomo");
		// Spaces become "+", a key without "=" gets an empty value, and only the first "=" splits,
		// so "k=a=b" is sent as k=a%3Db. Unset shared fields go out empty, and inch goes out as 0.
		assertEquals("utm_source=a+b&x=&k=a%3Db&date=&pkg_name=&inch=0&ua=&country=&language=&operator=NTT+docomo", referrer.getSendData());

		final SeedLtv ltv = new SeedLtv();
		ltv.setLtvType("1");
		ltv.setCancelFlg("0");
		ltv.setAmount("1.0E7");
		ltv.setCurrency("JPY");
		// The LTV fields follow the shared ones in the order appendSendData names them; 1.0E7
		// passes through unchanged.
		assertEquals("date=&pkg_name=&inch=0&ua=&country=&language=&ltv_type=1&cancel_flg=0&amount=1.0E7&currency=JPY", ltv.getSendData());
	}

	@Test
	public void aSendingRowBlocksTheNextAndAFailurePutsItBack() {
		final SeedDbHelper helper = new SeedDbHelper(context);
		assertTrue(helper.insertReferrer(SeedReferrer.getDbData(context, "utm_source%3Dold", PKG, "d")));
		assertTrue(helper.insertReferrer(SeedReferrer.getDbData(context, "utm_source%3Dnew", PKG, "d")));

		// Fetching the oldest unsent row marks it 2 while it is being sent, which gives "20"; a
		// second fetch then gets nothing.
		final SeedReferrer first = helper.getUnsendReferrer(PKG);
		assertEquals("utm_source=old", first.getReferrer());
		assertEquals("20", ServiceHost.sentFlags("trn_referrer"));
		assertNull(helper.getUnsendReferrer(PKG));

		// Marking the row unsent again lets the same older row, not the newer one, come back next.
		helper.setReferrerUnsend(first.getId());
		assertEquals(first.getId(), helper.getUnsendReferrer(PKG).getId());
		helper.close();
	}
}
