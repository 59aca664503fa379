/*
 * Pairs a group name with a list of JoinedLikedListDetailInfo entries, so one header carries its
 * detail rows.
 */
package com.oblalor.speedgcn.model.page;

import java.util.ArrayList;

public class JoinedLikedListHeaderInfo {
	
	private String groupName;

	private ArrayList<JoinedLikedListDetailInfo> DetailList;
	
	/**
	 * Starts the list empty, so getDetailList returns a non-null list until setDetailList replaces
	 * it.
	 */
	public JoinedLikedListHeaderInfo() {
		DetailList = new ArrayList<JoinedLikedListDetailInfo>();
	}
	
	public ArrayList<JoinedLikedListDetailInfo> getDetailList() {
		return DetailList;
	}

	/**
	 * Keeps the given list reference itself, so the caller's later changes show here, and null is
	 * accepted.
	 */
	public void setDetailList(ArrayList<JoinedLikedListDetailInfo> detailList) {
		DetailList = detailList;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

}
