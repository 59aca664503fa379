/* Stand-in for danikula's AndroidVideoCache HttpUrlSource (not the real library): reads a URL with HttpURLConnection from a given offset. */
package com.danikula.videocache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUrlSource {
	private final String url;
	private HttpURLConnection connection;
	private InputStream inputStream;
	private volatile long length = -1;
	private volatile String mime;

	public HttpUrlSource(String url) {
		this.url = url;
	}

	/** Connects and starts reading at offset (a Range request when offset > 0). */
	public void open(long offset) throws ProxyCacheException {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			if (offset > 0)
				connection.setRequestProperty("Range", "bytes=" + offset + "-");
			int code = connection.getResponseCode();
			if (code >= 300)
				throw new ProxyCacheException("Error opening " + url + ": HTTP " + code);
			long contentLength = connection.getContentLength();
			length = contentLength < 0 ? -1 : (code == 206 ? offset : 0) + contentLength;
			mime = connection.getContentType();
			inputStream = connection.getInputStream();
			if (offset > 0 && code != 206) {
				// The server sent the whole content: skip what is already stored.
				long skipped = 0;
				byte[] scratch = new byte[16 * 1024];
				while (skipped < offset) {
					int n = inputStream.read(scratch, 0, (int) Math.min(scratch.length, offset - skipped));
					if (n < 0)
						throw new ProxyCacheException("Content of " + url + " is shorter than " + offset);
					skipped += n;
				}
			}
		} catch (IOException e) {
			throw new ProxyCacheException("Error opening connection for " + url + " with offset " + offset, e);
		}
	}

	/** The whole content's length, -1 while unknown. */
	public long length() {
		return length;
	}

	public int read(byte[] buffer) throws ProxyCacheException {
		if (inputStream == null)
			throw new ProxyCacheException("Error reading data from " + url + ": connection is absent");
		try {
			return inputStream.read(buffer, 0, buffer.length);
		} catch (IOException e) {
			throw new ProxyCacheException("Error reading data from " + url, e);
		}
	}

	public void close() throws ProxyCacheException {
		if (connection != null)
			connection.disconnect();
	}

	public String getMime() {
		return mime;
	}

	public String getUrl() {
		return url;
	}
}
