/*
 * Master record whose `apps` list of `JAppCover` starts empty. Its counts are boxed Integers that
 * may be null, while its like, dislike, follow and owner flags are primitives defaulting to false.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JMaster {
	public List<JAppCover> apps = new ArrayList<JAppCover>();
	public Long id;
	public String title;
	public String content;
	public String image;
	public String user_nickName;
	public String user;
	public Integer likeCount;
	public Integer dislikeCount;
	public Integer followedCount;
	public boolean isLiked;
	public boolean isFollowed;
	public boolean isDisLiked;
	public JMasterReview lastReview;
	public boolean owner;
	public Integer totalReviewCount;
	
}
