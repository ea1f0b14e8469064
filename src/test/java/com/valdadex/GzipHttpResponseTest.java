/*
 * Checks that GzipHttpResponse, wrapping a response whose entity holds gzip bytes, yields the
 * original JSON text when its entity is read.
 */
package com.valdadex;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

public class GzipHttpResponseTest {

	@Test
	public void readsTheGunzippedBody() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		// Closing the stream in try-with-resources writes the gzip trailer before the bytes are
		// taken; without it the compressed data would be incomplete.
		try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
			out.write("{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
		}
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(new ByteArrayEntity(zipped.toByteArray()));

		assertEquals("{\"status\":\"ok\"}", new String(new GzipHttpResponse(response).getEntity().getContent().readAllBytes(), StandardCharsets.UTF_8));
	}
}
