/*
 * `Transporter` subclass carrying a list of `JDefaultReviews` entries.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JDefaultReviewsCover extends Transporter {

	public List<JDefaultReviews> jDefaultReviews;
}
