/*
 * Quantity held as a String rather than as a number.
 */
package com.oblalor.speedgcn.model.json;

public class JProductQuantity {

    public String quantity;
}
