/*
 * Wraps an HTTP response and passes every header, status and parameter call straight to it. The
 * only difference is getEntity, which wraps the body in a GzipHttpEntity so its content is read
 * decompressed. With a null wrapped response, the getters return null or false and the setters do
 * nothing, so callers cannot tell a missing response from one that lacks the value.
 */
package com.valdadex;

import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.params.HttpParams;

/**
 * HttpResponseをラップもしてgzip形式で返すだけのクラス.<br>
 * 
 *
 */
final class GzipHttpResponse implements HttpResponse {

	/** レスポンス */
	private HttpResponse response;

	/**
	 * コンストラクタ.<br>
	 * 
	 * @param response レスポンス<br>
	 */
	public GzipHttpResponse(HttpResponse response) {

		// The reference is stored as given and not copied, so header and status changes made
		// through this wrapper are seen by anyone holding the original response.
		this.response = response;
	}

	@Override
	public void addHeader(Header header) {

		if (this.response != null) {
			
			this.response.addHeader(header);
		}
	}

	@Override
	public void addHeader(String name, String value) {

		if (this.response != null) {
			
			this.response.addHeader(name, value);
		}
	}

	@Override
	public boolean containsHeader(String name) {

		boolean ret = false;
		if (this.response != null) {
			
			// This returns false both when the header is absent and when there is no wrapped
			// response.
			ret = this.response.containsHeader(name);
		}
		return ret;
	}

	@Override
	public Header[] getAllHeaders() {
		
		// With no wrapped response this returns null rather than an empty array, so callers that
		// loop over the result must check for null first.
		Header[] ret = null;
		if (this.response != null) {
			
			ret = this.response.getAllHeaders();
		}
		return ret;
	}

	@Override
	public Header getFirstHeader(String name) {

		Header ret = null;
		if (this.response != null) {
			
			ret = this.response.getFirstHeader(name);
		}
		return ret;
	}

	@Override
	public Header[] getHeaders(String name) {

		Header[] ret = null;
		if (this.response != null) {
			
			ret = this.response.getHeaders(name);
		}
		return ret;
	}

	@Override
	public Header getLastHeader(String name) {

		Header ret = null;
		if (this.response != null) {
			
			ret = this.response.getLastHeader(name);
		}
		return ret;
	}

	@Override
	public HttpParams getParams() {

		HttpParams ret = null;
		if (this.response != null) {
			
			ret = this.response.getParams();
		}
		return ret;
	}

	@Override
	public ProtocolVersion getProtocolVersion() {

		ProtocolVersion ret = null;
		if (this.response != null) {
			
			ret = this.response.getProtocolVersion();
		}
		return ret;
	}

	@Override
	public HeaderIterator headerIterator() {

		HeaderIterator ret = null;
		if (this.response != null) {
			
			ret = this.response.headerIterator();
		}
		return ret;
	}

	@Override
	public HeaderIterator headerIterator(String name) {

		HeaderIterator ret = null;
		if (this.response != null) {
			
			ret = this.response.headerIterator(name);
		}
		return ret;
	}

	@Override
	public void removeHeader(Header header) {

		if (this.response != null) {
			
			this.response.removeHeader(header);
		}
	}

	@Override
	public void removeHeaders(String name) {

		if (this.response != null) {
			
			this.response.removeHeaders(name);
		}
	}

	@Override
	public void setHeader(Header header) {

		if (this.response != null) {
			
			this.response.setHeader(header);
		}
	}

	@Override
	public void setHeader(String name, String value) {

		if (this.response != null) {
			
			this.response.setHeader(name, value);
		}
	}

	@Override
	public void setHeaders(Header[] headers) {

		if (this.response != null) {
			
			this.response.setHeaders(headers);
		}
	}

	@Override
	public void setParams(HttpParams params) {

		if (this.response != null) {
			
			this.response.setParams(params);
		}
	}

	@Override
	public Locale getLocale() {

		Locale ret = null;
		if (this.response != null) {
			
			ret = this.response.getLocale();
		}
		return ret;
	}

	@Override
	public StatusLine getStatusLine() {

		StatusLine ret = null;
		if (this.response != null) {
			
			ret = this.response.getStatusLine();
		}
		return ret;
	}

	@Override
	public HttpEntity getEntity() {

		HttpEntity ret = null;
		if (this.response != null) {
			
			ret = this.response.getEntity();
			// A new GzipHttpEntity is made on every call, wrapping whatever entity the response
			// holds at that moment. A missing entity stays null rather than being wrapped.
			if (ret != null) {
				
				ret = new GzipHttpEntity(ret);
			}
		}
		return ret;
	}

	@Override
	public void setEntity(HttpEntity entity) {

		if (this.response != null) {
			
			// The entity is stored unwrapped, and decompression is applied only later when
			// getEntity wraps it. An entity set here that is not gzip data therefore fails when
			// its content is read through getEntity.
			this.response.setEntity(entity);
		}
	}

	@Override
	public void setLocale(Locale loc) {

		if (this.response != null) {
			
			this.response.setLocale(loc);
		}
	}

	@Override
	public void setReasonPhrase(String reason) throws IllegalStateException {

		if (this.response != null) {
			
			this.response.setReasonPhrase(reason);
		}
	}

	@Override
	public void setStatusCode(int code) throws IllegalStateException {

		if (this.response != null) {
			
			// Any IllegalStateException comes from the wrapped response, since this class adds no
			// checks of its own.
			this.response.setStatusCode(code);
		}
	}

	@Override
	public void setStatusLine(StatusLine statusline) {

		if (this.response != null) {
			
			this.response.setStatusLine(statusline);
		}
	}

	@Override
	public void setStatusLine(ProtocolVersion ver, int code) {

		if (this.response != null) {
			
			this.response.setStatusLine(ver, code);
		}
	}

	@Override
	public void setStatusLine(
		ProtocolVersion ver, int code, String reason) {
		
		if (this.response != null) {
			
			// Each of the three setStatusLine overloads forwards to the overload with the same
			// signature on the wrapped response.
			this.response.setStatusLine(ver, code, reason);
		}
	}
}
