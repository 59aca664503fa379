/*
 * Summary shared by pages and groups, where isGroup tells which kind it is. Its counts default to
 * 0 when absent.
 */
package com.oblalor.speedgcn.model.json;

public class JPageAndGroup {
    public String name;
    public String imageUrl;
    public String intro;
    public Long pageGroupID;
    public int likeCount;
    public int totalMember;
    public int totalPages;
    public boolean isGroup;
    public boolean isRequested;

}
