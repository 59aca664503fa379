/*
 * Defines string constants for chat message kinds (TYPE_), system message sub-kinds (SYSTEM_TYPE_)
 * and forwarded feed kinds (FORWARD_FEEDTYPE_). String.equals is case-sensitive, so comparisons
 * must match each value's exact case.
 */
package com.oblalor.speedgcn.model;

public class ChatType {
	public final static String	TYPE_TEXT		= "text";
							
	public final static String	TYPE_AUTO_REPLY	= "auto_reply";
							
	public final static String	TYPE_LOCATION	= "location";
							
	public final static String	TYPE_STICKER	= "sticker";
							
	public final static String	TYPE_SYSTEM		= "system";
							
	/**
	 * This value and TYPE_CREATE_APP are upper case, unlike the other, lower-case values.
	 */
	public final static String	TYPE_CONTACT_US	= "CONTACT_US";
							
	public final static String	TYPE_CREATE_APP	= "CREATE_APP";
							
	public final static String	TYPE_BROADCAST	= "broadcast";
							
	public final static String	TYPE_IMG		= "img";
							
	public final static String	TYPE_VIDEO		= "video";
							
	public final static String	TYPE_AUDIO		= "audio";
							
	public final static String	SYSTEM_TYPE_JOINED	= "joined";
								
	public final static String	SYSTEM_TYPE_CREATE	= "create";
								
	public final static String	SYSTEM_TYPE_LEAVE	= "leave";
								
	public final static String	SYSTEM_TYPE_UPDATE	= "update";
								
	public final static String	SYSTEM_TYPE_INVITE	= "invite";
								
	/**
	 * Forward kinds are the plain kind names with a "forward_" prefix, for example "forward_img"
	 * for "img".
	 */
	public final static String	FORWARD_FEEDTYPE_IMG	= "forward_img";
									
	public final static String	FORWARD_FEEDTYPE_TEXT	= "forward_text";
									
	public final static String	FORWARD_FEEDTYPE_EVENT	= "forward_event";
									
	public final static String	FORWARD_FEEDTYPE_VIDEO	= "forward_video";									
}
