/*
 * Holds per-day statistics: DateRage lists date strings, and each other list carries
 * JStatisticResult entries for one kind of activity.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JStatisticDay {

    public List<String>                DateRage;
    public List<JStatisticResult>      PAGELIKED;
    public List<JStatisticResult>      LIKED;
    public List<JStatisticResult>      REACHED;
    public List<JStatisticResult>      CLICKED;
    public List<JStatisticResult>      COMMENTED;
    public List<JStatisticResult>      SHARED;
    public List<JStatisticResult>      JOINED;
}
