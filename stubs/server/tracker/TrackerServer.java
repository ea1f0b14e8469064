// Stand-in for the tracking server at api.tracker.example, which this machine cannot reach: an
// HTTPS server on 127.0.0.1:443 (the hosts file beside it points the name here; tracker.p12 is its
// key and the test JVM's trust store). It gunzips each POST body, parses it as a form, keeps and
// prints each request, and answers 200 when the fields that the path needs are there, else 400.
package tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TrackerServer {

	/** One POST as the server received it. */
	public static final class Request {
		public final String path;
		public final Map<String, String> fields;

		Request(String path, Map<String, String> fields) {
			this.path = path;
			this.fields = fields;
		}
	}

	public static final List<Request> RECEIVED = new CopyOnWriteArrayList<>();

	private static HttpsServer server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/api/", TrackerServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> fields = new LinkedHashMap<>();
		boolean ok;
		try {
			InputStream in = exchange.getRequestBody();
			if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
				in = new GZIPInputStream(in);
			}
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			ok = fields.containsKey("pkg_name");
			if (path.equals("/api/ltv.php")) {
				ok &= fields.containsKey("ltv_type") && fields.containsKey("amount") && fields.containsKey("currency");
			} else if (!path.equals("/api/referrer.php")) {
				ok = false;
			}
		} catch (IOException | IllegalArgumentException e) {
			ok = false;
		}
		RECEIVED.add(new Request(path, fields));
		int status = ok ? 200 : 400;
		System.out.println("tracker stand-in: " + status + " " + path + " " + fields);
		byte[] answer = (ok ? "OK" : "Bad Request").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}
}
