/*
 * Transporter subclass with several user lists, a group name, and external buddy lists split into
 * existing users and not-existing entries.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class UserCovers extends Transporter {
	public List<JUser> results;
	public JUser user;
	public List<JUser> profile;
	public List<JUser> users;
	public String groupName;
	public List<JUser> buddylist;
	public List<JExternalBuddies> ExternalBuddies;
	public List<JExternalBuddies> NotExistingUsers;
	public List<JUser> ExistingUsers;
	public List<JUser> suggestFriendList;
	public List<JUser> searchFriendList;
}
