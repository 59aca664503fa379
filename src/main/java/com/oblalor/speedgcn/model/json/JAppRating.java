/*
 * Pairs a boxed id with a primitive float rating.
 */
package com.oblalor.speedgcn.model.json;

public class JAppRating {
	public Long id;
	public float rating;
}
