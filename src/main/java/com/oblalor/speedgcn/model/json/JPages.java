/*
 * Page record holding its identity, category, images, owner, feed, status flags, counters,
 * location, joined users and contacts.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JPages {


    public Long id;
    public String accountName;
    public String category;
    public String imageCover;
    public String accountImage;
    public String accountType;
    public String keyword;
    public String intro;
    public JMainSubCategory selectedCategory;
    public JUser users;
    public JSocialFeed socialFeed;
    /**
     * The boxed Boolean flags here and below are null until set, so null stays distinct from
     * false.
     */
    public Boolean isOpenOfficialPage;
    public Boolean isRequested;

    public JUserPermission userPermission;
    public String status;
    public String verifyAccount;
    /**
     * officialPageId is an Integer while id is a Long, so comparing the two needs a conversion.
     */
    public Integer officialPageId;
    public String pageType;
    public String encodeID;
    /**
     * Primitive counters like this one read 0 when no value was set.
     */
    public int pageNotificationCount;
    public int totalVote;
    public double votePercent;
    public String roomID;
    public Boolean isLiked;
    public Boolean isFollowed;
    public Boolean isReceiveMsg;
    public String withQuickMenu;

    public int pageJoinedCount;
    public int pageLikeCount;
    public int subPageGroup;
    public int groupRequestCount;
    public int pageRequestCount;
    public int businessCount;
    public int unread;


    /**
     * These coordinates are primitive doubles, so a page with no location reads as 0.0, 0.0,
     * unlike the nullable Doubles in JPageGroup.
     */
    public double longitude;
    public double latitude;
    public int memberCount;
    public int likeCount;
    public int joinedAndLikeCount;
    public String pageJoinRequestID;

    public List<JUser> joinedUsers;
    public String memberType;

    /**
     * JContact here resolves to a type in this package. It is not JPortfolio.JContact, because
     * that nested class is not in scope in this file.
     */
    public List<JContact> contactList;

}
