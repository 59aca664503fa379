/*
 * Typed message with an id, a creation date and the list of users it was broadcast to.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;
import java.util.List;

public class JNotificationMessage {

    public Date createDateBy;
    public Long id;
    public String type;
    public String message;
    public List<JUser> broadcastMessageReceiveBy;
}
