/*
 * `Transporter` subclass with a `BroadcastGroups` list plus a single `broadcastGroup` entry.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JBroadcastGroupCover extends Transporter {
	public List<JBroadcastGroup> BroadcastGroups;
	public JBroadcastGroup broadcastGroup;
}
