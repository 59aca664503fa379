/*
 * `Transporter` subclass wrapping a single `JEvent` under `event`.
 */
package com.oblalor.speedgcn.model.json;

public class JEventCover extends Transporter {
	public JEvent event;
}
