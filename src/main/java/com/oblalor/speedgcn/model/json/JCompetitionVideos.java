/*
 * Competition video record linking a `JMedia` file, a `JSocialFeed`, a `JPages` page and its
 * category.
 */
package com.oblalor.speedgcn.model.json;

public class JCompetitionVideos {
	public Long id;
	public String videoType;
	public JMedia videoFile;
	public JSocialFeed socialFeed;
	public String videoName;
	public JPages page;
	public JCompetitionCategorys jCompetitionCategory;
}
