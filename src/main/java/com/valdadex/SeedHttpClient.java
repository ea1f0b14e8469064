/*
 * Posts a gzip-compressed string over HTTPS to one of two fixed endpoints on the same host, chosen
 * in the constructor, and returns the response body as text. post compresses the data, writes it,
 * then checks the status. Only HTTP 200 leads to the body being read through streamToString. Any
 * other status or failure inside the request is caught, logged and returned as null. Only closing
 * the response stream can still throw IOException to the caller. The constructor can also set a
 * JVM-wide keep-alive property on old platform versions.
 */
package com.valdadex;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

final class SeedHttpClient implements SeedPrivateConstants {

	private static final int BUFFER_SIZE = 1024;
	/**
	 * Both timeouts are in milliseconds: 10 seconds to connect and 20 seconds to read.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int SO_TIMEOUT = 20000;
	private static final String ENCODING_GZIP = "gzip";
	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
	private static final String DOMAIN = "api.tracker.example";
	private static final String REFERRER_PATH = "/api/referrer.php";
	private static final String LTV_PATH = "/api/ltv.php";
	/**
	 * Both URLs are built once at class load from the https scheme, DOMAIN and the endpoint path.
	 */
	private static final String REFERRER_URL = new Uri.Builder().scheme("https").authority(DOMAIN).path(REFERRER_PATH).build().toString();
	private static final String LTV_URL = new Uri.Builder().scheme("https").authority(DOMAIN).path(LTV_PATH).build().toString();
	private String url;
	
	/**
	 * コンストラクタ
	 */
	public SeedHttpClient(boolean isLtv) {
		this.disableConnectionReuseIfNecessary();
		if(isLtv) {
			this.setUrl(LTV_URL);
		} else {
			this.setUrl(REFERRER_URL);
		}
	}
	
	/**
	 * URLを指定
	 * 
	 * @param url
	 */
	private void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * 投稿処理
	 * 
	 * @param data
	 * @return レスポンスボディ
	 * @throws IOException
	 */
	String post(String data) throws IOException {
		return this.post(data, 0);
	}

	String post(String data, int counter) throws IOException {
		String ret = null;
		InputStream is = null;
		try {
			// コネクション開始
			HttpsURLConnection urlConnection = (HttpsURLConnection)new URL(this.url).openConnection();

			// POSTを指定
			urlConnection.setRequestMethod("POST");
			// 送信可能
			urlConnection.setDoOutput(true);
			// タイムアウトを設定
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			urlConnection.setReadTimeout(SO_TIMEOUT);
			// 圧縮させる
			urlConnection.addRequestProperty(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
			// Content-Encoding tells the server the request body is gzip, which must stay in step
			// with compress().
			urlConnection.addRequestProperty(HEADER_CONTENT_ENCODING, ENCODING_GZIP);

			// bodyに書き込み
			byte[] buf = compress(data);
			OutputStream os = urlConnection.getOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(os, BUFFER_SIZE);
			bos.write(buf);
			bos.flush();
			// The body has to be fully written and closed before getResponseCode, which completes
			// the request.
			bos.close();
			
			// 通信結果を取得
			int status = urlConnection.getResponseCode();
			
			// 通信結果を判定
			if(status != HttpsURLConnection.HTTP_OK) {
				// レスポンスボディ
				String errorMessage = streamToString(urlConnection.getErrorStream());
				// エラーをスロー
				throw new IOException("status = " + status + ", message = " + errorMessage);
			}
			
			// レスポンスボディ
			is = urlConnection.getInputStream();
			// 読み込み
			ret = streamToString(is);
		} catch (MalformedURLException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage()+"");
		} catch (IOException e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage()+"");
		} catch (Exception e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage()+"");
		} catch (Throwable e) {
			Log.i(this.getClass().getCanonicalName(), e.getMessage()+"");
		} finally {
			if(is != null) {
				is.close();
			}
		}
		return ret;
	}
	
	/**
	 * Decodes the stream as UTF-8 in chunks of up to 1024 characters and closes the reader. A null
	 * stream, such as a missing error stream, gives "".
	 */
	public static String streamToString(InputStream stream) throws IOException {
		char[] buffer = new char[BUFFER_SIZE];
		StringBuilder sb = new StringBuilder();
		if(stream != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"), BUFFER_SIZE);
			int read = 0;
			// read returns -1 at end of stream, so the loop stops there.
			while((read = br.read(buffer, 0, buffer.length)) > 0) {
				String str = null;
				try {
					str = new String(buffer, 0, read);
				} catch (Throwable e) {
					Log.i(SeedHttpClient.class.getCanonicalName(), e.getMessage()+"");
					break;
				}
				sb.append(str);
			}
			br.close();
		}
		return sb.toString();
	}

	/**
	 * getBytes() uses the platform default charset, while responses are read as UTF-8.
	 * text.length() is only the starting buffer size.
	 */
	public static byte[] compress(String text) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream(text.length());
		GZIPOutputStream gos = new GZIPOutputStream(os);
		gos.write(text.getBytes());
		gos.close();
		byte[] ret = os.toByteArray();
		os.close();
		return ret;
	}
	
	/**
	 * API 8以下では接続の再利用を無効にする
	 */
	private void disableConnectionReuseIfNecessary() {
		// Build.VERSION.SDK is the API level as a string, and FROYO is API 8. System.setProperty
		// changes keep-alive for every URL connection in the process, not just this client.
		if(Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

}
