/*
 * Highlight entry with an int type plus ref, caption and media strings.
 */
package com.oblalor.speedgcn.model.json;

public class JHighlight {

	public int type;
	public String ref;
	public String caption;
	public String media;
}
