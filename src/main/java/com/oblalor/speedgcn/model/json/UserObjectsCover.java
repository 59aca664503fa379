/*
 * Transporter subclass adding a list of JUser objects under userObject.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class UserObjectsCover extends Transporter {
	public List<JUser> userObject;
}
