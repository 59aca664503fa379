/*
 * Pairs a date string with an integer total for one statistic.
 */
package com.oblalor.speedgcn.model.json;

public class JStatisticResult {
    public String Date;
    public int total;
}
