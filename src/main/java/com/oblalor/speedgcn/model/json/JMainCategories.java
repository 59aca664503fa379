/*
 * Main category row with id and name, both strings.
 */
package com.oblalor.speedgcn.model.json;

public class JMainCategories {
	
	public String mainCategoryID;
	public String mainCategory;

}
