/*
 * Robolectric records started services without running them. runUntil therefore pulls each
 * recorded intent in order and runs it on one created ReferrerService with a rising start id.
 * sentFlags reads sent_flg straight from the SDK's database for assertions.
 */
package com.valdadex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays Android's part for the tracking SDK: hands each intent that the code starts to one running
 * ReferrerService, as the system does.
 */
public final class ServiceHost {

	/**
	 * A single service, created once, so any state it holds carries over from one intent to the
	 * next.
	 */
	private final ServiceController<ReferrerService> service = Robolectric.buildService(ReferrerService.class).create();
	private int startId;

	/** Delivers started intents until one with this action has gone in and none is pending; false after timeoutMs. */
	public boolean runUntil(String action, long timeoutMs) throws InterruptedException {
		final long end = System.currentTimeMillis() + timeoutMs;
		boolean done = false;
		while(System.currentTimeMillis() < end) {
			final Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if(next != null) {
				service.withIntent(next).startCommand(0, ++startId);
				// After the action has gone in, the loop keeps draining intents queued behind it
				// and returns only once the queue is empty.
				done |= action.equals(next.getAction());
			} else if(done) {
				return true;
			} else {
				// The pause lets sender threads finish and queue their result intents.
				Thread.sleep(50);
			}
		}
		return false;
	}

	/** The sent_flg of each row of the table, oldest first, joined: "10" is a sent row, then an unsent one. */
	public static String sentFlags(String table) {
		final StringBuilder sb = new StringBuilder();
		final SeedDbHelper helper = new SeedDbHelper(RuntimeEnvironment.getApplication());
		final Cursor cursor = helper.getReadableDatabase().query(table, new String[]{"sent_flg"}, null, null, null, null, "_id");
		while(cursor.moveToNext()) {
			sb.append(cursor.getString(0));
		}
		cursor.close();
		helper.close();
		return sb.toString();
	}
}
