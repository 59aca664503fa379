/*
 * Web content holder with an image string and an HTML content string.
 */
package com.oblalor.speedgcn.model.json;

public class JCustomWeb {
	public String webImage;
	public String htmlContent;
}
