/*
 * Custom record with two `JMedia` fields and a `JCustomItem` list that starts empty, not null.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JCustom {
	public Long id;
	public JMedia screenshot;
	public JMedia screenTemplate;
	public List<JCustomItem> jCustomItems = new ArrayList<JCustomItem>();
}
