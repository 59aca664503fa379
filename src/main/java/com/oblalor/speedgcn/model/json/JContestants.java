/*
 * Contestant record pairing an id with its `JSocialFeed` entry.
 */
package com.oblalor.speedgcn.model.json;

public class JContestants {

	public Long id;
	public JSocialFeed socialFeed;
}
