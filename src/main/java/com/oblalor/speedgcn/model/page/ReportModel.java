/*
 * Public-field holder for an issue string and an isClick flag.
 */
package com.oblalor.speedgcn.model.page;

public class ReportModel {

    public String issue;

    public boolean isClick;

}
