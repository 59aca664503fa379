/*
 * Holds weekly statistics: week labels, per-date results, and one integer total for each activity
 * kind, each defaulting to zero.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JStatisticWeek {
    public List<String> weeks;
    public List<JStatisticResult> results;

    public int totalPageliked;
    public int totalLiked;
    public int totalReached;
    public int totalClicked;
    public int totalCommented;
    public int totalShared;
    public int totalJoined;
}
