/*
 * One notification entry: an action string, its feed, a creation time, a string id, a user and an
 * accepting user.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JNotificationList {

    public String action;
    public JSocialFeed feed;
    public Date createdDate;
    public String notificationID;
    public JUser user;
    public JUser acceptUser;

}
