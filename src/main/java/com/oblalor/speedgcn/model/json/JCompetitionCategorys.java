/*
 * Competition category record. Its boxed `Boolean` and `Integer` fields stay null when unset,
 * unlike primitives, so readers must check them before unboxing.
 */
package com.oblalor.speedgcn.model.json;

public class JCompetitionCategorys {
	public Long id;
	public String title;
	public String videoType;
	public String displayType;
	public String backgroundColorCode;
	public Boolean isContestants;
	public Integer countdownDay;
	public Integer startAge;
	public Integer endAge;
	public Integer contestantsCount;
	public Integer pendingVideoCount;

}
