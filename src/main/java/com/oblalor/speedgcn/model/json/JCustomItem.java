/*
 * Custom item with ref strings, int type and position, label JSON text and a `JMedia` list.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JCustomItem {

	public Long id;
	public String ref;
	public int itemType;
	public int position;
	public String customLabelJson;
	public String refType;
	public List<JMedia> medias;
}
