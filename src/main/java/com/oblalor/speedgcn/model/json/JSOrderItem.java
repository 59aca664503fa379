/*
 * Order line with a name, a boxed quantity and a price.
 */
package com.oblalor.speedgcn.model.json;

public class JSOrderItem {
    public String name;
    public Integer quantity;
    public double price;
}
