/*
 * App review with author nickname and user string, content text and date.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JAppReview {
	public Long id;
	public String user_nickName;
	public String user;
	public String content;
	public Date date;
}
