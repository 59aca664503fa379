/*
 * Groups users at one integer level; users starts as an empty list.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JTreeObject {
    public int level;
    public List<JUser> users = new ArrayList<JUser>();
}
