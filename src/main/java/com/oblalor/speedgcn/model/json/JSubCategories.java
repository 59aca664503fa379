/*
 * Pairs a sub-category name string with its ID string.
 */
package com.oblalor.speedgcn.model.json;

public class JSubCategories {
    public String subCategory;
    public String subCategoryID;
}
