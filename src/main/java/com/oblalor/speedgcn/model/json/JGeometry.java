/*
 * Holds a `JLocation` that is created eagerly, so `location` starts non-null.
 */
package com.oblalor.speedgcn.model.json;

public class JGeometry {
	public JLocation location = new JLocation();
}
