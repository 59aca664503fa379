/*
 * Category entry with a String id, a name and a boxed subCategory flag.
 */
package com.oblalor.speedgcn.model.json;

public class JProductCategories {
    public String name;
    public String id;
    public Boolean subCategory;
}
