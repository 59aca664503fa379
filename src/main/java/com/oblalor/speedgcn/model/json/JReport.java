/*
 * One data point: a String field named Date and an integer total.
 */
package com.oblalor.speedgcn.model.json;

public class JReport {

    public String Date;
    public int total;

}
