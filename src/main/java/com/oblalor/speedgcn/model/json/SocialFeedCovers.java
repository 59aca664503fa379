/*
 * Transporter subclass carrying feeds under several field names, a single feed, buddy requests and
 * an unread invite count that defaults to zero.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class SocialFeedCovers extends Transporter {

	public JSocialFeed socialFeed;
	public JSocialFeed getFeedInfo;
	public List<JSocialFeed> data;
	public List<JSocialFeed> results;
	public List<JSocialFeed> buddylist;
	public int unreadInviteCount;
	public List<JBuddyRequest> buddyrequest;

	public List<JSocialFeed> jSocialFeed;

}
