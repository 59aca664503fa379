/* Stand-in for danikula's AndroidVideoCache Cache (not the real library): bytes stored as they arrive, readable at any offset already stored. */
package com.danikula.videocache;

public interface Cache {

	/** Number of bytes stored so far. */
	long available() throws ProxyCacheException;

	/** Reads up to length stored bytes at offset into buffer; returns the count read, -1 past the stored end. */
	int read(byte[] buffer, long offset, int length) throws ProxyCacheException;

	void append(byte[] data, int length) throws ProxyCacheException;

	void close() throws ProxyCacheException;

	/** Marks the content as whole. */
	void complete() throws ProxyCacheException;

	boolean isCompleted();
}
