/*
 * Friend record with ids, roles list, group id and name, and an int status. Its coordinates are
 * primitive doubles that read 0 when unset.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JFriend {

	public Long id;	
	public String name; 
	public String speedGID;
	public List<String> roles;
	public String username;
	public String email;	
	public Long GroupID;
	public int status;
	public String externalID;
	public String externalType;
	public double longitude;
	public double latitude;
	public String usernickname;
	public String GroupName;

}
