/*
 * Tests PostTask against a local HttpServer on a free port. The server records each request's
 * Content-Type and body and answers with the status the test sets, while a listener registered
 * with ResultDispatcher records each reported outcome. Each post waits for the task's result and
 * then runs the main looper, so the outcome callback has run before the assertions.
 */
package jp.co.dalrizo.fox.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostTaskTest {

	private final List<String> heard = new ArrayList<>();
	private final List<String> bodies = new ArrayList<>();
	private HttpServer server;
	private int status;
	private String url;

	@Before
	public void setUp() throws Exception {
		ResultDispatcher.setListener(new ResultDispatcher.Listener() {
			@Override
			public void onSendSucceeded() {
				heard.add("succeeded");
			}

			@Override
			public void onSendFailed(List retryParams) {
				heard.add("failed " + retryParams);
			}
		});
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/report", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				bodies.add(exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			// A length of -1 sends a response with no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
	}

	@After
	public void tearDown() {
		server.stop(0);
		// Clearing the static listener keeps a later test's outcomes out of this test's list.
		ResultDispatcher.setListener(null);
	}

	private void post(List retry) throws Exception {
		List params = List.of(new BasicNameValuePair("name", "太郎"), new BasicNameValuePair("score", "10"));
		new PostTask(retry, params).execute(url).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void postsTheFormAndReportsSuccess() throws Exception {
		status = 200;
		post(List.of("retry"));
		// The Japanese name goes out as percent-encoded UTF-8 bytes.
		assertEquals(List.of("application/x-www-form-urlencoded; charset=UTF-8 name=%E5%A4%AA%E9%83%8E&score=10"), bodies);
		assertEquals(List.of("succeeded"), heard);
	}

	@Test
	public void anyOtherOutcomeReportsFailureWithTheRetryList() throws Exception {
		status = 500;
		post(List.of("retry"));
		// Stopping the server makes the second post fail to connect, and that failure is reported
		// the same way as the 500.
		server.stop(0);
		post(List.of("retry"));
		assertEquals(List.of("failed [retry]", "failed [retry]"), heard);

		// with no retry list nothing is sent or reported
		post(null);
		assertEquals(2, heard.size());
	}
}
