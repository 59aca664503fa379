/*
 * Imported contact record whose ids are boxed `Long` and whose `isMember` is a boxed `Boolean`, so
 * each can be null. `JExternalBuddies` keeps these as strings and primitives instead.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JImportedBuddies {
	public String name;
	public String email;	
	public String phoneNum;
	public String speedGID;
	public List<String> roles;
	public String username;
	public String usernickname;
	public String friendStatus; 
	public Long UserID; 
	public Long buddyImportID; 
	public Long ContactID; 
	public Boolean isMember;

}
