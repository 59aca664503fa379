/*
 * Contact entry holding string id, label and value fields.
 */
package com.oblalor.speedgcn.model.json;

public class JContact {
	public String contactID;
	public String label;
	public String value;
}
