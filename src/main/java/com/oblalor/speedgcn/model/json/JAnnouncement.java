/*
 * Announcement data holder with id, title, description and date; it has no logic.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JAnnouncement {
	public Long id;
	public String title;
	public String description;
	public Date date;

}
