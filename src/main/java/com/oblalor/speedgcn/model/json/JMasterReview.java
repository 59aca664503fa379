/*
 * Holds one review: its user, text, boxed rating, the user's nickname and its creation date.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JMasterReview {
    public Long id;
    public String user;
    public String content;
    public Integer rating;
    public String user_nickName;
    public Date createdDate;

}
