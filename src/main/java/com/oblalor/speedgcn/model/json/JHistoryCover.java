/*
 * Wraps a list of `JHistoryItem` entries that starts empty rather than null.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JHistoryCover {

	public List<JHistoryItem> items = new ArrayList<JHistoryItem>();

}
