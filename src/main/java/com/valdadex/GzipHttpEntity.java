/*
 * Wraps an HTTP entity so that reading its content yields gzip-decompressed bytes, while every
 * other call passes straight through to the wrapped entity. A null wrapped entity is tolerated:
 * the getters then return null, zero or false, and the void methods do nothing.
 */
package com.valdadex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * HttpEntityをラップもしてgzip形式で返すだけのクラス.<br>
 * 
 *
 */
final class GzipHttpEntity implements HttpEntity {

	/** エンティティ */
	private HttpEntity entity;
	
	/**
	 * コンストラクタ.<br>
	 * 
	 * @param entity エンティティ<br>
	 */
	public GzipHttpEntity(HttpEntity entity) {
		
		this.entity = entity;
	}
	
	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		
		InputStream ret = null;
		if (this.entity != null) {
			
			ret = this.entity.getContent();
			if (ret != null) {
				
				// GZIPInputStream reads the gzip header as soon as it is constructed, so a body
				// that is not gzip fails here with an IOException rather than on the first read.
				ret = new GZIPInputStream(ret);
			}
		}
		return ret;
	}

	@Override
	public void consumeContent() throws IOException {

		if (this.entity != null) {
			
			this.entity.consumeContent();
		}
	}

	@Override
	public Header getContentEncoding() {

		Header ret = null;
		if (this.entity != null) {
			
			ret = this.entity.getContentEncoding();
		}
		return ret;
	}

	@Override
	public long getContentLength() {

		long ret = 0L;
		if (this.entity != null) {
			
			// This is the length of the wrapped, still compressed body, not the length of the
			// decompressed stream that getContent returns.
			ret = this.entity.getContentLength();
		}
		return ret;
	}

	@Override
	public Header getContentType() {

		Header ret = null;
		if (this.entity != null) {
			
			ret = this.entity.getContentType();
		}
		return ret;
	}

	@Override
	public boolean isChunked() {

		boolean ret = false;
		if (this.entity != null) {
			
			ret = this.entity.isChunked();
		}
		return ret;
	}

	@Override
	public boolean isRepeatable() {

		boolean ret = false;
		if (this.entity != null) {
			
			ret = this.entity.isRepeatable();
		}
		return ret;
	}

	@Override
	public boolean isStreaming() {

		boolean ret = false;
		if (this.entity != null) {
			
			ret = this.entity.isStreaming();
		}
		return ret;
	}

	@Override
	public void writeTo(OutputStream outputStream) throws IOException {

		if (this.entity != null) {
			
			// Writes the wrapped entity's bytes as they are, without decompressing them.
			this.entity.writeTo(outputStream);
		}
	}
}
