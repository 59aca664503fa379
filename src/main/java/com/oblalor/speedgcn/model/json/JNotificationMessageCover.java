/*
 * Transporter subtype that carries notification messages, a block flag and an unread count.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JNotificationMessageCover extends Transporter {
    public List<JNotificationMessage> data;
    public boolean block;
    public int unReadCount;
}
