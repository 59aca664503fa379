/*
 * Records an app name together with the Date it was opened.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JThreeFLogReport {
	public String appName;
	public Date appOpenDate;

}
