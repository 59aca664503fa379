/*
 * Compact master record whose `apps` is a HashSet of `Long` ids starting empty, rather than the
 * `JAppCover` list used by `JMaster`, so duplicate ids collapse into one.
 */
package com.oblalor.speedgcn.model.json;

import java.util.HashSet;
import java.util.Set;

public class JMasterCover {
	
	public Long id;
	public String title;
	public String content;
	public String image;
	public String user_nickName;
	public String user;
	public Integer likeCount;
	public Integer dislikeCount;
	public Integer followedCount;
	public Set<Long> apps = new HashSet<Long>();
	public boolean isFollowed;
}
