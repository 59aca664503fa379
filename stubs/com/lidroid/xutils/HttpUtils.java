/* Stand-in for xUtils' HttpUtils (not the real library): download(url, target, autoResume, autoRename, callBack) fetches
 * the URL with HttpURLConnection on a background thread into the target file and reports onStart, onLoading,
 * onSuccess(ResponseInfo<File>) or onFailure(HttpException, message) on the main Looper. autoResume continues an existing
 * target file with a Range request (starting over when the server sends the whole file); autoRename renames the finished
 * file to the name in the response's Content-Disposition header. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final long PROGRESS_INTERVAL_MS = 300;

	private int connectTimeout = 15000;

	public HttpUtils() {
	}

	public HttpUtils(int connTimeout) {
		this.connectTimeout = connTimeout;
	}

	/**
	 * The stub's download returns nothing, so a running download cannot be cancelled, unlike
	 * xUtils, whose download returns an HttpHandler for that.
	 */
	public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
			final RequestCallBack<File> callBack) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final ResponseInfo<File> info = fetch(url, target, autoResume, autoRename, callBack);
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (final HttpException e) {
					fail(callBack, e);
				} catch (final Exception e) {
					fail(callBack, new HttpException(e.toString(), e));
				}
			}
		}, "HttpUtils-download").start();
	}

	private static void fail(final RequestCallBack<File> callBack, final HttpException e) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}

	private ResponseInfo<File> fetch(String url, String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) throws IOException, HttpException {
		if (url == null || target == null)
			throw new HttpException("url and target must not be null");
		File file = new File(target);
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory())
			dir.mkdirs();

		long existing = autoResume && file.isFile() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(60000);
			conn.setInstanceFollowRedirects(true);
			if (existing > 0)
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			int code = conn.getResponseCode();
			if (code == 416 && existing > 0) {
				// The range starts at the end of the file: it is complete already.
				return new ResponseInfo<File>(file, code, conn.getContentType(), existing);
			}
			if (code >= 300)
				throw new HttpException(code, conn.getResponseMessage() != null ? conn.getResponseMessage() : "HTTP " + code);

			boolean append = code == 206 && existing > 0;
			if (!append)
				existing = 0;
			long length = conn.getContentLength();
			final long total = length >= 0 ? existing + length : -1;

			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, append);
			long current = existing;
			long lastReport = 0;
			try {
				byte[] buffer = new byte[16 * 1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= PROGRESS_INTERVAL_MS) {
						lastReport = now;
						postLoading(callBack, total, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			postLoading(callBack, total < 0 ? current : total, current);
			if (total >= 0 && current < total)
				throw new HttpException("Download ended early: " + current + " of " + total + " bytes");

			if (autoRename) {
				String name = fileName(conn.getHeaderField("Content-Disposition"));
				if (name != null) {
					File renamed = new File(file.getParentFile(), name);
					if (file.renameTo(renamed))
						file = renamed;
				}
			}
			return new ResponseInfo<File>(file, code, conn.getContentType(), current);
		} finally {
			conn.disconnect();
		}
	}

	private static void postLoading(final RequestCallBack<File> callBack, final long total, final long current) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private static String fileName(String disposition) {
		if (disposition == null)
			return null;
		Matcher m = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?").matcher(disposition);
		if (!m.find())
			return null;
		String name = new File(m.group(1).trim()).getName();
		return name.length() == 0 ? null : name;
	}
}
