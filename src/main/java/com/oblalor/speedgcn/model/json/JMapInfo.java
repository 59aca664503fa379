/*
 * Map result with formatted address, name and a `JGeometry` created up front, so the geometry is
 * never null initially.
 */
package com.oblalor.speedgcn.model.json;

public class JMapInfo {
	public JGeometry geometry =  new JGeometry();
	public String formatted_address;
	public String name;

}
