package com.oblalor.speedgcn.view.report;

import java.util.ArrayList;

/**
 * One group of the insight list. Type 0 is a section title (only displayName is shown); type 1 is
 * a metric: its name, the total over the week (value), the change of the last day against the
 * days before it (percentageCount), and the chart rows under it.
 */
public class ReportHeaderModel {

    private int type;
    private String displayName;
    private String value;
    private String percentageCount;
    private ArrayList<ReportChildModel> childModelList = new ArrayList<ReportChildModel>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPercentageCount() {
        return percentageCount;
    }

    public void setPercentageCount(String percentageCount) {
        this.percentageCount = percentageCount;
    }

    public ArrayList<ReportChildModel> getChildModelList() {
        return childModelList;
    }

    public void setChildModelList(ArrayList<ReportChildModel> childModelList) {
        this.childModelList = childModelList;
    }
}
