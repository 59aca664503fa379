/*
 * Friend record with user fields, status as both int and string, creation and ranking dates, and
 * coordinates as primitive doubles defaulting to 0. It also holds a server time zone string.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JFriends {
	public Long id;	
	public java.util.List<String> roles;
	public String username;	
	public String email;	
	public Date updateRankingDate; 
	public int status;
	public String statusStr;
	public String externalID;
	public String externalType;
	public Date createdDate; 	
	public double longitude;
	public double latitude;
	public String usernickname;
	public String value;
	public String serverTimeZone;
}
