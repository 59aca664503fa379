/*
 * Buddy group row holding id, name and buddy total, all as strings.
 */
package com.oblalor.speedgcn.model.json;

public class JBuddyGroups {

	public String GroupID;
	public String GroupName;
	public String TotalBuddy;
}
