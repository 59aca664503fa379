/*
 * Buddy request record with request id, the requesting user's names and id, and a greeting.
 */
package com.oblalor.speedgcn.model.json;

public class JBuddyRequest {
	public Long id;
	public String requestUserNickName;
	public String requestUserName;
	public Long requestUserID;
	public String requestSpeedGID;
	public String greeting;
}
