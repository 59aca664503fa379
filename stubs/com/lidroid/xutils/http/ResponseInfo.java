/* Stand-in for xUtils' ResponseInfo (not the real library): the result of a finished request (for a download, the saved File). */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;
	public final int statusCode;
	public final String contentType;
	public final long contentLength;

	public ResponseInfo(T result, int statusCode, String contentType, long contentLength) {
		this.result = result;
		this.statusCode = statusCode;
		this.contentType = contentType;
		this.contentLength = contentLength;
	}
}
