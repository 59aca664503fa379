/*
 * `Transporter` subclass with two `JCompetitionVideos` lists and a boxed total count that may be
 * null.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JCompetitionVideosCover extends Transporter {

	public List<JCompetitionVideos> jCompetitionVideos;
	public Integer totalVideoCount;
	public List<JCompetitionVideos> jGoldenBellContestants;
}
