package com.oblalor.speedgcn.model.db;

/**
 * One row of the profile menu: a title and a count shown beside it when positive. Built in memory
 * by the profile screen; not stored.
 */
public class Profile {
    private String titleName;
    private int count;

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
