/*
 * Transporter subtype that carries a list of comments and a separate comment count.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JSocialFeedCommentCovers extends Transporter {
    public List<JSocialFeedComment> data;
    public int commentCount;
}
