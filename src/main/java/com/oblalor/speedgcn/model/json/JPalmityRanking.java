/*
 * Rank with a name and an integer level.
 */
package com.oblalor.speedgcn.model.json;

public class JPalmityRanking {

    public String rankName;
    public int rankLevel;


}
