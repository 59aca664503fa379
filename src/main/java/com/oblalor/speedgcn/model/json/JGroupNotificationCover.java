/*
 * `Transporter` subclass carrying a list of `JGroupNotification` entries.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JGroupNotificationCover extends Transporter {

	public List<JGroupNotification> jGroupNotification;
}
