/*
 * Product review with an id, its content, a date and the user who wrote it.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JProductReview {

    public Long id;
    public String content;
    public Date date;
    public JUser jUser;

}
