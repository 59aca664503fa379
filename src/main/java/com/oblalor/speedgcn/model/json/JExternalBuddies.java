/*
 * External contact record that keeps ids as strings and its invited and member flags as primitive
 * booleans.
 */
package com.oblalor.speedgcn.model.json;

public class JExternalBuddies {
	public String ContactID;   
	public String email;
	public boolean isInvited;
	public boolean isMember;
	public String UserID; 
	public String usernickname; 
	public String friendStatus; 
	public String phoneNum; 
	public String buddyImportID; 
}
