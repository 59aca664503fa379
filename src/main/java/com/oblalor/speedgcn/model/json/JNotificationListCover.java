/*
 * Transporter subtype that carries a list of notification entries and a getNotification flag.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JNotificationListCover extends Transporter {

    public List<JNotificationList> notificationList;
    public boolean getNotification;

}
