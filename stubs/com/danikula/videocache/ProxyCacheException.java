/* Stand-in for danikula's AndroidVideoCache ProxyCacheException (not the real library): an error of the source, the cache or the local proxy. */
package com.danikula.videocache;

public class ProxyCacheException extends Exception {

	public ProxyCacheException(String message) {
		super(message);
	}

	public ProxyCacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
