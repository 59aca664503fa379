/*
 * `Transporter` subclass carrying a list of `JBuddyRequest` entries in `buddyrequest`.
 */
package com.oblalor.speedgcn.model.json;

public class BuddyRequestCovers extends Transporter {
	public java.util.List<JBuddyRequest> buddyrequest;
}
