/*
 * Holds one letter group of the new-chat list: its name and the member rows under it. compareTo
 * orders groups by their names without regard to case, so Collections.sort puts the headers in
 * alphabetical order.
 */
package com.oblalor.speedgcn.view.page.manage.level.newchat;

import java.util.ArrayList;

public class LevelHeaderInfo implements Comparable<LevelHeaderInfo> {

    private ArrayList<LevelDetailInfo> DetailList = new ArrayList<LevelDetailInfo>();
    private String groupName;

    /**
     * Returns the live list, so rows that callers add to it become part of this group.
     */
    public ArrayList<LevelDetailInfo> getDetailList() {
        return DetailList;
    }

    public void setDetailList(final ArrayList<LevelDetailInfo> detailList) {
        DetailList = detailList;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(final String groupName) {
        this.groupName = groupName;
    }

    @Override
    public int compareTo(final LevelHeaderInfo another) {
        return groupName.toUpperCase().compareTo(another.groupName.toUpperCase());
    }
}
