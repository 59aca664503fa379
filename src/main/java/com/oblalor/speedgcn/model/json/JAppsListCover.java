/*
 * Holds two `JAppsList` lists, `appsList` and `appDetail`, with no logic.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;

public class JAppsListCover {

	public ArrayList<JAppsList> appsList;
	public ArrayList<JAppsList> appDetail;

}
