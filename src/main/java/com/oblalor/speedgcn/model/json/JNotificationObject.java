/*
 * Message text with a list of user ids and one app id.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JNotificationObject {

    public List<Long> userIDs;
    public Long appID;
    public String message;

}
