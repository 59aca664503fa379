/*
 * Group record with a boxed id and a group name.
 */
package com.oblalor.speedgcn.model.json;

public class JGroup {
	public Long id;
	public String groupName;
}
