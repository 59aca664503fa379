/*
 * Avatar record with media url, about text, string date, view count and int id.
 */
package com.oblalor.speedgcn.model.json;

public class JAvatar {

	public String mediaUrl;
	public String about;
	public String date;
	public int videoViewCount;
	public int id;

}
