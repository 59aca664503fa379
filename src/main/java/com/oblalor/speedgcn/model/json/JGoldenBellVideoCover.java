/*
 * `Transporter` subclass carrying a list of `JGoldenBellVideo` entries.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JGoldenBellVideoCover extends Transporter {
	public List<JGoldenBellVideo> jGoldenBellVideo;

}
