/*
 * `Transporter` subclass with a `JContestants` list and a `JPages` vote page.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JContestantsCover extends Transporter {
	
	public List<JContestants> jContestants;
	public JPages jVotePage;
}
