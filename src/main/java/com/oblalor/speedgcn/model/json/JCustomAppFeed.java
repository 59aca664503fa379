/*
 * Feed post with author, posting date, boxed like and comment counts, a liked flag and a `JMedia`
 * list.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;
import java.util.List;

public class JCustomAppFeed {

	public Long id;
	public String message;	
	public JUser author;
	public Date postedAt;
	public Integer likeCount;
	public Integer commentCount;
	public Boolean isLiked;
    public List<JMedia> medias;

}
