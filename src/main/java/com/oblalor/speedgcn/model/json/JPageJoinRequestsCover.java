/*
 * Transporter subtype that carries a list of join requests and one single join request.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JPageJoinRequestsCover extends Transporter {
    public List<JPageJoinRequests> pageJoinRequests;
    public JPageJoinRequests pageJoinRequest;

}
