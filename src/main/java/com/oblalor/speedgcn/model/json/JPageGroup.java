/*
 * Page group record with its owner, category, location, counters and type fields.
 */
package com.oblalor.speedgcn.model.json;

public class JPageGroup {
    public Long pageGroupID;
    public String groupName;
    public String groupImage;
    public String intro;
    public String keyword;
    public JUser user;
    public String type;
    public int totalLiked;
    public int totalMember;
    /**
     * isFav is a boxed Boolean, so it stays null when unset, while the int counters below fall
     * back to 0.
     */
    public Boolean isFav;

    public JPageCategory selectedCategory;

    /**
     * These coordinates are boxed Doubles, so they stay null until a location is set.
     */
    public Double longitude;
    public Double latitude;
    public String address;
    public String videoLength;

    public int totalPages;
    public int totalJoined;
    public int totalFav;
    public int groupRequest;
    public int groupType;
}
