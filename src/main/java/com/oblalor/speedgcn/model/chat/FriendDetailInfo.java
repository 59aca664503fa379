/*
 * Describes one contact row: names, room id, numeric user and request ids, linked JUser and
 * BuddySQL objects, a subtitle and a tick flag. It only stores values; each getter returns the
 * last value set, and the constructor supplies the starting values.
 */
package com.oblalor.speedgcn.model.chat;

import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.JUser;

public class FriendDetailInfo {
    /**
     * userName, userNickName and userEditName are separate fields with no fallback between them;
     * each getter returns only its own value.
     */
    private String userName;
    private String userNickName;
    private String userEditName;
    private String roomId;
    private long userId;
    private long userRequestId;
    private JUser user;
    private String subTitle;
    private boolean isTick;

    private BuddySQL buddySQL;

    public BuddySQL getBuddySQL() {
        return buddySQL;
    }

    public void setBuddySQL(BuddySQL buddySQL) {
        this.buddySQL = buddySQL;
    }

    public boolean isTick() {
        return isTick;
    }

    public void setTick(boolean tick) {
        isTick = tick;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public long getUserRequestId() {
        return userRequestId;
    }

    public void setUserRequestId(long userRequestId) {
        this.userRequestId = userRequestId;
    }

    /**
     * Every string starts as an empty string and both ids as 0, so getters on a fresh object
     * return non-null text. user and buddySQL are left null and isTick false, so check those
     * before use.
     */
    public FriendDetailInfo() {
        this.userName = "";
        this.userNickName = "";
        this.userEditName = "";
        this.userId = 0;
        this.userRequestId = 0;
        this.subTitle = "";
        this.roomId = "";
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserEditName() {
        return userEditName;
    }

    public void setUserEditName(String userEditName) {
        this.userEditName = userEditName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public JUser getUser() {
        return user;
    }

    public void setUser(JUser user) {
        this.user = user;
    }
}
