/*
 * Builds absolute server URLs by prefixing a path with the base address. The substring drops the
 * base's trailing slash, so paths should start with "/". Avatar URLs insert "/viewAvatar/" before
 * the given name.
 */
package com.oblalor.speedgcn.model;

public class Host {
	private static final String HOST = "http://www.appserver.example/".substring(0, "http://www.appserver.example/".length() - 1);
	private static final String UserIconUrl = HOST + "/viewAvatar/";

	public static String getAbsoluteUrl(String url) {
		return HOST + url;
	}

	public static String getUserIconAbsoluteUrl(String url) {
		return UserIconUrl + url;
	}
}
