/*
 * Inbox entry with id, name, nickname and image string.
 */
package com.oblalor.speedgcn.model.json;

public class JInbox {
	public Long id;
	public String name;
	public String name_nickName;
	public String image;
}
