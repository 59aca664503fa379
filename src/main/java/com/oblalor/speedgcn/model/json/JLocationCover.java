/*
 * `Transporter` subclass wrapping a single `JLocation`.
 */
package com.oblalor.speedgcn.model.json;

public class JLocationCover extends Transporter {
	
	public JLocation location;

}
