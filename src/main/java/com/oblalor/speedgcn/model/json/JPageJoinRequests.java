/*
 * Join request made by a user. Its id is a String, unlike the Long id in JPageInviteRequest.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JPageJoinRequests {
    public String pageJoinRequestID;
    public Date requestedOn;
    public String status;

    public JUser user;
}
