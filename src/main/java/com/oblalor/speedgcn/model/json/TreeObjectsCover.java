/*
 * Transporter subclass adding a list of JTreeObject level groups.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class TreeObjectsCover extends Transporter {
	public List<JTreeObject> treeObjects;
}
