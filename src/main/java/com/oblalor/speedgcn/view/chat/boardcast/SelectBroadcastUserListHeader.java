/*
 * Holds one list group, a name plus its child rows, and orders groups by name without regard to
 * case. The adapter reads the child list from here for its counts and rows.
 */
package com.oblalor.speedgcn.view.chat.boardcast;

import java.util.ArrayList;

public class SelectBroadcastUserListHeader implements Comparable<SelectBroadcastUserListHeader> {
	private String groupName;
	/**
	 * Starts empty, so a header with no children reports a count of 0 unless the list is replaced
	 * with null.
	 */
	private ArrayList<SelectBroadcastUserListChild> friendDetailList = new ArrayList<>();
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public ArrayList<SelectBroadcastUserListChild> getFriendDetailList() {
		return friendDetailList;
	}

	public void setFriendDetailList(ArrayList<SelectBroadcastUserListChild> friendDetailList) {
		this.friendDetailList = friendDetailList;
	}


	@Override
	public int compareTo(SelectBroadcastUserListHeader another) {
		// Both names are upper-cased before comparing, so "bob" against "Alice" compares "BOB"
		// with "ALICE" and Alice sorts first. A null group name on either side throws
		// NullPointerException.
		return groupName.toUpperCase().compareTo(another.groupName.toUpperCase());
	}
	
	
}
