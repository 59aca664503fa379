/*
 * Request record holding a page, a user, a status string and two separate date fields, requestDate
 * and requestedOn.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JPageInviteRequest {

    public Long pageJoinRequestID;
    public String status;
    public Date requestDate;
    public Date requestedOn;
    public JPages pages;
    public JUser user;
}
