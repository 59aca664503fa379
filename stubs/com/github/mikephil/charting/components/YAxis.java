/* Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project; not the real
 * library: a plain bar chart view and the data it is given. A y axis: how many value labels it shows and the space, in percent, above the tallest bar. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private int labelCount = 6;
    private float spaceTop = 10f;

    /** The stand-in spreads the labels evenly from 0 to the top either way, so force changes nothing. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }
}
