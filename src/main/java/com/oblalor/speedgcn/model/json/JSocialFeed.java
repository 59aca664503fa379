/*
 * Social feed post with its author, page, message, media, counts, poll options, a comment,
 * location, competition, event and flags.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;
import java.util.List;

public class JSocialFeed {
    public Long id;
    public String agoTime;
    public JUser author;
    public JUser sharedFromAuthor;
    public String message;
    /**
     * viewCount is a primitive long that defaults to 0, while likeCount, shareCount and
     * commentCount are boxed and stay null until set.
     */
    public long viewCount;
    public Boolean isLiked;
    public Integer likeCount;
    public Boolean isAllowPostStatus;
    public Boolean isAllowSpeedCast;

    public List<JUser> likeUser;
    public Boolean isShare;
    public Integer shareCount;

    public List<JMedia> medias;
    public Date postedAt;

    public Long gbId;
    public JPages page;
    public JPages sharedFromPage;

    /**
     * Poll options, where each JOptions carries its own vote count and percentage.
     */
    public List<JOptions> options;

    public String activityID;
    public Integer commentCount;

    public JSocialFeedComment socialFeedComment;

    public Integer mediaType;
    public Integer feedType;

    public Boolean submitVideo;
    public JLocation location;
    public Boolean submitVideoFunction;
    public String submitVideoStatus;

    public JCompetitionCategorys competitionCategory;

    /**
     * isBusiness and isFav are primitives that default to false, unlike the boxed Boolean flags
     * above, which stay null.
     */
    public boolean isBusiness;
    public boolean isFav;
    public JUserPermission userPermission;

    public JEvent event;
}
