/*
 * Banner record with id, type and value strings and a `JMedia` picture.
 */
package com.oblalor.speedgcn.model.json;

public class JBanner {
	public Long id;
	public String type;
	public String value;
	public JMedia picture;
}
