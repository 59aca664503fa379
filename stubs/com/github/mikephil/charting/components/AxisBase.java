/* Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project; not the real
 * library: a plain bar chart view and the data it is given. What both axes share: the label typeface. */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class AxisBase {

    private Typeface typeface;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
