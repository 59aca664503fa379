/* Stand-in for danikula's AndroidVideoCache HttpProxyCache (not the real library): a tiny HTTP server on 127.0.0.1 (a free
 * port) that serves the source's content from the cache at getUrl() while a background thread fills the cache from the
 * source. Requests (with or without "Range: bytes=N-") are answered as soon as the bytes they need are stored; a complete
 * cache is served without touching the network. shutdown() stops the server, the filling and closes the cache. */
package com.danikula.videocache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCache {
	private static final Pattern RANGE = Pattern.compile("[Rr]ange:\\s*bytes=(\\d+)-");

	private final HttpUrlSource source;
	private final Cache cache;
	private final ServerSocket serverSocket;
	private final int port;
	private final Object lock = new Object();
	private final List<Socket> clients = new ArrayList<Socket>();
	private volatile boolean stopped;
	private volatile ProxyCacheException fillError;
	private volatile boolean sourceOpened;

	public HttpProxyCache(HttpUrlSource source, Cache cache) throws ProxyCacheException {
		if (source == null || cache == null)
			throw new ProxyCacheException("Source and cache must not be null");
		this.source = source;
		this.cache = cache;
		try {
			serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
			port = serverSocket.getLocalPort();
		} catch (IOException e) {
			throw new ProxyCacheException("Error starting local proxy server", e);
		}
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "HttpProxyCache-server");
		accept.setDaemon(true);
		accept.start();
		if (!cache.isCompleted()) {
			Thread fill = new Thread(new Runnable() {
				@Override
				public void run() {
					fill();
				}
			}, "HttpProxyCache-source");
			fill.setDaemon(true);
			fill.start();
		}
	}

	/** The local URL a player opens to get the source's content through the cache. */
	public String getUrl() {
		String name;
		try {
			name = URLEncoder.encode(source.getUrl(), "UTF-8");
		} catch (IOException e) {
			name = "video";
		}
		return "http://127.0.0.1:" + port + "/" + name;
	}

	public void shutdown() {
		stopped = true;
		synchronized (lock) {
			lock.notifyAll();
		}
		try {
			serverSocket.close();
		} catch (IOException ignored) {
		}
		synchronized (clients) {
			for (Socket s : clients) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
			clients.clear();
		}
		try {
			source.close();
		} catch (ProxyCacheException ignored) {
		}
		try {
			cache.close();
		} catch (ProxyCacheException ignored) {
		}
	}

	private void fill() {
		try {
			source.open(cache.available());
			sourceOpened = true;
			signal();
			byte[] buffer = new byte[8 * 1024];
			int n;
			while (!stopped && (n = source.read(buffer)) != -1) {
				cache.append(buffer, n);
				signal();
			}
			if (!stopped) {
				long length = source.length();
				if (length >= 0 && cache.available() < length)
					throw new ProxyCacheException("Source ended early: " + cache.available() + " of " + length);
				cache.complete();
			}
		} catch (ProxyCacheException e) {
			if (!stopped)
				fillError = e;
		} finally {
			try {
				source.close();
			} catch (ProxyCacheException ignored) {
			}
			signal();
		}
	}

	private void signal() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	private void acceptLoop() {
		while (!stopped) {
			try {
				final Socket socket = serverSocket.accept();
				synchronized (clients) {
					clients.add(socket);
				}
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							serve(socket);
						} catch (Exception ignored) {
							// The player closed the connection (e.g. after a seek) or the proxy was shut down.
						} finally {
							synchronized (clients) {
								clients.remove(socket);
							}
							try {
								socket.close();
							} catch (IOException ignored) {
							}
						}
					}
				}, "HttpProxyCache-client");
				t.setDaemon(true);
				t.start();
			} catch (SocketException e) {
				return;
			} catch (IOException e) {
				if (stopped)
					return;
			}
		}
	}

	/** The whole length: the cache's once complete, else the source's once it is known; waits for it. */
	private long totalLength() throws InterruptedException {
		synchronized (lock) {
			while (!stopped) {
				if (cache.isCompleted()) {
					try {
						return cache.available();
					} catch (ProxyCacheException e) {
						return -1;
					}
				}
				if (sourceOpened || fillError != null)
					return source.length();
				lock.wait(500);
			}
		}
		return -1;
	}

	private void serve(Socket socket) throws IOException, ProxyCacheException, InterruptedException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
		long offset = 0;
		String line = reader.readLine();
		if (line == null)
			return;
		while ((line = reader.readLine()) != null && line.length() > 0) {
			Matcher m = RANGE.matcher(line);
			if (m.find())
				offset = Long.parseLong(m.group(1));
		}

		long total = totalLength();
		OutputStream out = socket.getOutputStream();
		if (fillError != null && !cache.isCompleted() && cache.available() <= offset) {
			out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
			out.flush();
			return;
		}
		if (total >= 0 && offset >= total && offset > 0) {
			out.write(("HTTP/1.1 416 Requested Range Not Satisfiable\r\nContent-Range: bytes */" + total
					+ "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
			out.flush();
			return;
		}
		String mime = source.getMime() != null ? source.getMime() : "video/mp4";
		StringBuilder head = new StringBuilder();
		head.append(offset > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
		head.append("Accept-Ranges: bytes\r\n");
		head.append("Content-Type: ").append(mime).append("\r\n");
		if (total >= 0) {
			head.append("Content-Length: ").append(total - offset).append("\r\n");
			if (offset > 0)
				head.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
		}
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes("US-ASCII"));

		byte[] buffer = new byte[8 * 1024];
		while (!stopped) {
			int n = cache.read(buffer, offset, buffer.length);
			if (n > 0) {
				out.write(buffer, 0, n);
				offset += n;
				continue;
			}
			if (cache.isCompleted() || fillError != null || (total >= 0 && offset >= total))
				break;
			synchronized (lock) {
				if (cache.available() <= offset && !cache.isCompleted() && fillError == null && !stopped)
					lock.wait(1000);
			}
		}
		out.flush();
	}
}
