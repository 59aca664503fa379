/*
 * One poll option with its voters, a selected flag, a vote count, and a vote percentage held as a
 * String.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JOptions {
    public Long id;
    public String option;
    public List<JUser> users;
    public boolean selected;
    public int voteCount;
    public String votePercentage;

}
