/*
 * Carries one chat list entry for display: a timestamp, selection, owner and event flags, two
 * download counters and up to three linked database records (chat, page, page feed). Callers fill
 * it through setters or, for the public fields, by direct assignment, and read it back through the
 * matching getters. No method derives or checks anything.
 */
package com.oblalor.speedgcn.model.chat;

import com.oblalor.speedgcn.model.db.ChatSQL;
import com.oblalor.speedgcn.model.db.MyPagesSQL;
import com.oblalor.speedgcn.model.db.PagesFeedSQL;

import java.util.Date;

public class ChatDetailInfo {

    /**
     * Kept private, so only the setter and getter reach it, unlike the public fields below.
     */
    private Date dateTime;
    private boolean isCheck;
    public boolean isOwner;
    public ChatSQL chatDB;
    public MyPagesSQL pagesDB;
    public PagesFeedSQL pagesFeedDB;
    /**
     * Two counters declared together; both are public, so writes through the setters and direct
     * writes hit the same field.
     */
    public long currectDownloadPercentage,totalDownloadPercentage;
    private boolean isEvent;


    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public long getCurrectDownloadPercentage() {
        return currectDownloadPercentage;
    }

    public void setCurrectDownloadPercentage(long currectDownloadPercentage) {
        this.currectDownloadPercentage = currectDownloadPercentage;
    }

    public long getTotalDownloadPercentage() {
        return totalDownloadPercentage;
    }

    public void setTotalDownloadPercentage(long totalDownloadPercentage) {
        this.totalDownloadPercentage = totalDownloadPercentage;
    }

    public ChatSQL getChatDB() {
        return chatDB;
    }

    public void setChatDB(ChatSQL chatDB) {
        this.chatDB = chatDB;
    }


    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public PagesFeedSQL getPagesFeedDB() {
        return pagesFeedDB;
    }

    public void setPagesFeedDB(PagesFeedSQL pagesFeedDB) {
        this.pagesFeedDB = pagesFeedDB;
    }

    public MyPagesSQL getPagesDB() {
        return pagesDB;
    }

    public void setPagesDB(MyPagesSQL pagesDB) {
        this.pagesDB = pagesDB;
    }

    public boolean isEvent() {
        return isEvent;
    }

    public void setEvent(boolean event) {
        isEvent = event;
    }
}
