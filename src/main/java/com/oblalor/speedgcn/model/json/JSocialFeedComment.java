/*
 * Comment with an author, post time, like state, a media string and an optional page.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JSocialFeedComment {
    public Long id;
    public String message;
    public JUser author;
    public Date postedAt;
    public String agoTime;
    public Boolean isLiked;
    public Integer likeCount;
    public String media;
    public JPages page;
}
