/*
 * Total amount for a month, with the month held as a String.
 */
package com.oblalor.speedgcn.model.json;

public class JSOrderReport {

    public String month;
    public double totalAmount;
}
