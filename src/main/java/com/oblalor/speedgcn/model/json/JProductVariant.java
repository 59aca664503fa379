/*
 * Variant with an id, a name, a sku and its own price.
 */
package com.oblalor.speedgcn.model.json;

public class JProductVariant {
    public Long id;
    public String name;
    public String sku;
    public double price;
}
