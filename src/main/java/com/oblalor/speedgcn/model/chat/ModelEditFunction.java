/*
 * Pairs a title string with an Android Drawable.
 */
package com.oblalor.speedgcn.model.chat;

import android.graphics.drawable.Drawable;

public class ModelEditFunction {

    public String moreTitle;
    public Drawable moreResource;


}
