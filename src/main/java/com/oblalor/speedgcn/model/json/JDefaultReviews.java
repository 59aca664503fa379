/*
 * Single default review entry holding only a comment string.
 */
package com.oblalor.speedgcn.model.json;

public class JDefaultReviews {

	public String comment;
}
