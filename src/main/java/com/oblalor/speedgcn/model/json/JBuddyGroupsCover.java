/*
 * `Transporter` subclass carrying a list of `JBuddyGroups` rows in `BuddyGroups`.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JBuddyGroupsCover extends Transporter {
	public List<JBuddyGroups> BuddyGroups;
}
