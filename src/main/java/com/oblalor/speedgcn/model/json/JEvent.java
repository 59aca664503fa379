/*
 * Event with string date and time, details, decision and three primitive response totals.
 */
package com.oblalor.speedgcn.model.json;

public class JEvent {
	public String date;
	public String time;
	public String details;
	public String decision;
	public int totalAgreed;
	public int totalConsidering;
	public int totalRejected;

}
