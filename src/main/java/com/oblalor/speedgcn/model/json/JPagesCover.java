package com.oblalor.speedgcn.model.json;

import java.util.List;

/**
 * Transporter subtype that can carry two page lists, one page, a page group owner, a contestant
 * page list, a vote page and the number of pages that can still be created.
 */
public class JPagesCover extends Transporter {

    public List<JPages> pages;
    public List<JPages> jPages;
    public JPages page;
    public JUser pageGroupOwner;
    public List<JPages> jGoldenBellContestants;
    public JPages jVotePage;
    public int totalPageCanCreate;

}
