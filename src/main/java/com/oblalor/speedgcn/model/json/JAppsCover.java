/*
 * `Transporter` subclass wrapping one `JAppsListCover` under `apps`.
 */
package com.oblalor.speedgcn.model.json;

public class JAppsCover extends Transporter {

	public JAppsListCover apps;

}
