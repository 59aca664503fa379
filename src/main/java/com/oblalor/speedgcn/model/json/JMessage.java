/*
 * Message with a date, title, id and body, with its sender and recipient held as JInbox values.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JMessage {
    public Date date;
    public String title;
    public Long id;
    public String message;
    public JInbox recipient;
    public JInbox sender;
}
