/*
 * Pair of a main category and a sub category, each with an id and a name.
 */
package com.oblalor.speedgcn.model.json;

public class JPageCategory {
    public Long mainCategoryID;
    public String mainCategory;
    public Long subCategoryID;
    public String subCategory;
}
