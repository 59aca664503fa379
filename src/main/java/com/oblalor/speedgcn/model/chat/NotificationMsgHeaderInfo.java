package com.oblalor.speedgcn.model.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Groups notification messages under one date label.
 */
public class NotificationMsgHeaderInfo {
    private String date;
    private ArrayList<NotificationMsgDetailInfo> chatDetailList = new ArrayList<>();

    /**
     * The group's items keyed by their stored row id, in insertion order.
     */
    public LinkedHashMap<Long, NotificationMsgDetailInfo> chatChildHashMap = new LinkedHashMap<>();

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<NotificationMsgDetailInfo> getChatDetailList() {
        return this.chatDetailList;
    }

    public void setChatDetailList(ArrayList<NotificationMsgDetailInfo> chatDetailList) {
        this.chatDetailList = chatDetailList;
    }
}
