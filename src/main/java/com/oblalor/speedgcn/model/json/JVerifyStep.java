/*
 * One verification step: step number, date, status, attached JMedia file, action type and tracking
 * number.
 */
package com.oblalor.speedgcn.model.json;

public class JVerifyStep {
    public int      step;
    public String   date;
    public String   status;
    public JMedia   file;
    public String   actionType;
    public int      trackingID;
}
