package com.oblalor.speedgcn.model.chat;

import java.util.ArrayList;

/**
 * One letter section of a friend list: the shown name, the name of the first friend filed under
 * it, a type and its friends. Sections sort by name, ignoring case.
 */
public class FriendHeaderInfo implements Comparable<FriendHeaderInfo> {
    private String name;
    private String hiddenName;
    private int type;
    /**
     * Starts empty, so a new section reports no children instead of failing.
     */
    private ArrayList<FriendDetailInfo> friendDetailList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHiddenName() {
        return hiddenName;
    }

    public void setHiddenName(String hiddenName) {
        this.hiddenName = hiddenName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<FriendDetailInfo> getFriendDetailList() {
        return friendDetailList;
    }

    public void setFriendDetailList(ArrayList<FriendDetailInfo> friendDetailList) {
        this.friendDetailList = friendDetailList;
    }

    /**
     * Orders sections by name, ignoring case. name must be set before sorting, or this throws a
     * NullPointerException.
     */
    @Override
    public int compareTo(FriendHeaderInfo another) {
        return name.toUpperCase().compareTo(another.name.toUpperCase());
    }
}
