/*
 * Transporter subtype that carries one JReports value.
 */
package com.oblalor.speedgcn.model.json;

public class JReportsCover extends Transporter {
    public JReports reports;
}
