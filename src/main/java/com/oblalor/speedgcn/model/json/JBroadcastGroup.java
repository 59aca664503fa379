/*
 * Broadcast group record whose id, name, status and creation date are all strings.
 */
package com.oblalor.speedgcn.model.json;

public class JBroadcastGroup {

	public String broadcastGroupID; 
	public String broadcastGroupName;
	public String status; 
	public String createDate;
}
