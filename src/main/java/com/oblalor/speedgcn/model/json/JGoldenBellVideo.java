/*
 * Video record linking a `JSocialFeed`, a `JCompetitionVideos` entry and a submit date.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JGoldenBellVideo {

	public Long id;
	public JSocialFeed socialFeed;
	public JCompetitionVideos jCompetitionVideo;
	public Date submitDate;
}
