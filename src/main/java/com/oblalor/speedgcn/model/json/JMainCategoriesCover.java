/*
 * `Transporter` subclass carrying a list of `JMainCategories` rows.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JMainCategoriesCover extends Transporter {

	public List<JMainCategories> mainCategories;
}
