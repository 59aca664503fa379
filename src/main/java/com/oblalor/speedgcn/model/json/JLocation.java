/*
 * Location with address text and lat and lng doubles that default to 0.
 */
package com.oblalor.speedgcn.model.json;

public class JLocation {
	public String address;
	public double lat;
	public double lng;
}
