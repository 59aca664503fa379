/*
 * Transporter subtype that bundles page groups, service account pages, combined page and group
 * summaries, a group list, social feeds and one page group.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JPageGroupCover extends Transporter {
    public List<JPageGroup> pageGroups;
    public List<JServiceAccount> pages;
    public List<JPageAndGroup> pageAndGroups;
    public List<JPageGroup> groupList;
    public ArrayList<JSocialFeed> feeds;
    public JPageGroup pageGroup;
}
