/*
 * One list row: a stored category, whether it is chosen, and its image resource id.
 */
package com.oblalor.speedgcn.view.model;

import com.oblalor.speedgcn.model.db.PagesCategorySQL;

public class ChoosePagesCategoryModel {
    public boolean isChoose;
    public PagesCategorySQL pagesCategory;
    public int resId;
}
