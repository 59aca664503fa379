/*
 * Color name with an integer quantity.
 */
package com.oblalor.speedgcn.model.json;

public class JProductColor {
    public String color;
    public int quantity;
}
