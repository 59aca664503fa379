/*
 * Holds the BarData for one report child row; it stays null until setBarData is called.
 */
package com.oblalor.speedgcn.view.report;

import com.github.mikephil.charting.data.BarData;

public class ReportChildModel {

    /**
     * Data of the bar chart
     */
    private BarData barData;

    public BarData getBarData() {
        return barData;
    }

    public void setBarData(BarData barData) {
        this.barData = barData;
    }
}
