/*
 * `Transporter` subclass with a `JCompetitionCategorys` list and an int `videoLength`.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JCompetitionCategorysCover extends Transporter {
	public List<JCompetitionCategorys> jCompetitionCategorys;
	public int videoLength;

}
