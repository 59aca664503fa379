/*
 * Report that holds totals for seven metrics, each paired with a list of per-date JReport points.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JReports {

    public int likedTotalCount;
    public int clickedTotalCount;
    public int commentedTotalCount;
    public int sharedTotalCount;
    public int reachedTotalCount;
    public int pageLikeTotalCount;
    public int joinedTotalCount;

    /**
     * The totals above are separate fields, not computed from these lists, so the two can
     * disagree.
     */
    public List<JReport> LIKED;
    public List<JReport> CLICKED;
    public List<JReport> COMMENTED;
    public List<JReport> SHARED;
    public List<JReport> REACHED;
    public List<JReport> PAGELIKED;
    public List<JReport> JOINED;

}
