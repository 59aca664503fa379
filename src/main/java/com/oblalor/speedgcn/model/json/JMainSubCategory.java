/*
 * Pairs a main category id and name with a subcategory id and name.
 */
package com.oblalor.speedgcn.model.json;

public class JMainSubCategory {
	public String mainCategoryID;
	public String mainCategory; 
	public String subCategoryID;
	public String subCategory;

}
