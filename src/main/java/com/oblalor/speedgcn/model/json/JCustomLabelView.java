/*
 * Background colour plus a `JCustomLabel` list initialised empty, so it is never null after
 * construction.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JCustomLabelView {
	public String backgroundColor;
	public List<JCustomLabel> jCustomLabels = new ArrayList<JCustomLabel>();
}
