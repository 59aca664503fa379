/*
 * Plain holder pairing a title string with an Integer icon value.
 */
package com.oblalor.speedgcn.model;

public class PostItem {
    public String title;
    public Integer icon;

}
