/*
 * Feed comment with author, message, media string, date, boxed like count and liked flag.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JCustomAppFeedComment {
	public Long id;
	public JUser author;
	public String message;
	public String media;
	public Date postedAt;
	public Integer likeCount;
	public Boolean isLiked;

}
