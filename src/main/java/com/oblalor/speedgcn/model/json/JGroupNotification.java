/*
 * Group notification with type and action strings, a date, a `JPages` and a `JPageGroup`.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JGroupNotification {

	public String type;
	public String action;
	public Date createdDate;
	public JPages page;
	public JPageGroup pageGroup;
}
