/*
 * Transporter subtype that carries a list of page invite requests.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JPageInviteRequestCover extends Transporter {
    public List<JPageInviteRequest> pageInviteRequestList;
}
