/*
 * Seven integer counters for one account, each 0 until set.
 */
package com.oblalor.speedgcn.model.json;

public class JMeInfo {
    public int totalFriend;
    public int speedGNumber;
    public int totalPage;
    public int totalFavFeed;
    public int totalFavPage;
    public int totalGroup;
    public int totalPost;
}
