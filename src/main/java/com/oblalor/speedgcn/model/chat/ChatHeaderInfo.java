/*
 * Groups chat entries under one date string, as a list and as a keyed map.
 */
package com.oblalor.speedgcn.model.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ChatHeaderInfo {
    private String date;
    /**
     * Starts empty; the setter stores the caller's list itself, not a copy.
     */
    private ArrayList<ChatDetailInfo> chatDetailList = new ArrayList<>();

    public LinkedHashMap<String, ChatDetailInfo> chatChildHashMap = new LinkedHashMap<>();
    /**
     * Static, so one list is shared by every instance.
     */
    public static ArrayList<String> transIdList = new ArrayList<>();



    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<ChatDetailInfo> getChatDetailList() {
        return this.chatDetailList;
    }

    public void setChatDetailList(ArrayList<ChatDetailInfo> chatDetailList) {
        this.chatDetailList = chatDetailList;
    }
}
