/*
 * Plain holder pairing an Integer icon value with a String title.
 */
package com.oblalor.speedgcn.view.model;

public class CategoryItem {
    public Integer icon;
    public String title;
}
