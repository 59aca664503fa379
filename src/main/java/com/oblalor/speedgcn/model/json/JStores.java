/*
 * Describes a page or store account: its identity, display images, category, counts, vote figures
 * and location, plus related users, contacts, categories and permissions. It has no behaviour.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JStores {
    public Long id;
    public String pageType;
    public String pageJoinRequestID;
    public String accountName;
    public String intro;


    public String imageCover;
    public String accountType;
    public String memberType;
    public String status;
    public String category;
    public String keyword;
    public String withQuickMenu;
    public String accountImage;
    public String verifyAccount;
    public String encodeID;
    public String roomID;
    public int likeCount;
    public int memberCount;
    public int groupRequestCount;
    public int unread;
    public int joinedAndLikeCount;
    public int pageNotificationCount;
    public double votePercent;
    public int totalVote;
    /**
     * Wrapper Boolean flags here and below can be null as well as true or false, unlike the
     * primitive int and double fields, which read zero when unset.
     */
    public Boolean isFollowed;

    public Boolean isReceiveMsg;

    public double latitude;
    public double longitude;
    // for member
    public int pageLikeCount;
    public int pageJoinedCount;
    public int pageRequestCount;
    public int subPageGroup;
    public Boolean isLiked;
    public Boolean isRequested;
   
    /**
     * The object and list fields below have no initializer, so they stay null until assigned.
     */
    public JUser users;
    public List<JContact> contactList;
    public List<JUser> joinedUsers;
    public JCompetitionCategorys competitionCategory;

    public JMainSubCategory selectedCategory;
    public JUserPermission userPermission;
}
