/*
 * Group membership record linking a `JGroup` to its `JUser` list.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JGroupMember {
	public Long id;
	public JGroup group;
	public List<JUser> users;

}
