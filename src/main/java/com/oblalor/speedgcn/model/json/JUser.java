/*
 * Describes a user: identity, display and profile details, role and membership flags, login IDs,
 * location, package and friend state, and linked pages.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JUser {
    public String            userID;
    public String            displayName;
    public String            companyName;
    public String            position;
    public boolean           isVerify;
    public JAvatar           avatar;
    public String            memberType;
    public String            createdDate;
    public String            role;
    public boolean           isInvited;
    public boolean           isAssigned;
    /**
     * The explicit false matches the primitive default, so a new instance reads as not posted.
     */
    public boolean           isPost=false;
    public boolean           showEmail;
    public boolean           showPhoneNumber;

    public String            professionJson;


    // speed Information
    public String            goldenBellVideoLength;
    public String            lastLoginDate;
    /**
     * goldenBellUserPage and pages below are separate JPages fields, and pages holds a single
     * JPages, not a list.
     */
    public JPages            goldenBellUserPage;
    public List<JLoginIDs>   loginIDs;
    public int              speedGNumber;
    public int              userPackage; // 0-General , 1-Single , 2-Team
    /**
     * Latitude and longitude are primitive doubles, so an unset location reads as 0.0 rather than
     * null.
     */
    public double            latitude;
    public double            longitude;
    public int              friendType; // 0 - public , 1 - private
    public int              friendStatus; // 0 - No request, 1 - requested , 2 - Friend , 3 respond request
    public JPages pages;

}
