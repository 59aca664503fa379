/*
 * Carries one notification message for display: a timestamp, selection and owner flags, two
 * download counters and its NotificationMsgSQL record. It mirrors ChatDetailInfo's bookkeeping but
 * links a single record type. Values only pass through setters, getters or public fields, with
 * nothing computed.
 */
package com.oblalor.speedgcn.model.chat;

import com.oblalor.speedgcn.model.db.NotificationMsgSQL;

import java.util.Date;

public class NotificationMsgDetailInfo {

    private Date dateTime;
    private boolean isCheck;
    public boolean isOwner;
    public long currectDownloadPercentage,totalDownloadPercentage;
    /**
     * Public and also behind a getter and setter, so either route reads and writes the same
     * reference; null until assigned.
     */
    public NotificationMsgSQL notificationMsgSQL;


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

    public NotificationMsgSQL getNotificationMsgSQL() {
        return notificationMsgSQL;
    }

    public void setNotificationMsgSQL(NotificationMsgSQL notificationMsgSQL) {
        this.notificationMsgSQL = notificationMsgSQL;
    }
}
