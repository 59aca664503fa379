/*
 * `Transporter` subclass with a list of `JMapInfo` results and a status string.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JMapInfoCovers extends Transporter{
	public List<JMapInfo> results;
	public String status;
}
