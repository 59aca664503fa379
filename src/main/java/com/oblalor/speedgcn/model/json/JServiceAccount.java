/*
 * Service account record close to JPages, but with boxed counts and coordinates, nested sub
 * accounts and a JProfile as the owner.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JServiceAccount {

    public Long id;
    public String accountName;
    public String category;
    public String accountImage;
    public String imageCover;
    public String accountType;
    public String keyword;
    public String intro;
    /**
     * memberCount and likeCount are Integers, so they are null rather than 0 when unset.
     */
    public Integer memberCount;

    public String verifyAccount;
    public String withQuickMenu;
    public String encodeID;
    public String roomID;
    public String status;

    public Boolean isReceiveMsg;
    public Boolean isFollowed;
    public Boolean isLiked;


    public Double longitude;
    public Double latitude;
    public Integer likeCount;
    /**
     * Sub accounts use this same type, so accounts can nest to any depth.
     */
    public List<JServiceAccount> subAccount;
    public JProfile users;
}
