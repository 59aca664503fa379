/*
 * Accepted request that links a page group and a page, with the time it was last updated.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JPageGroupAcceptList {
    public Long pageGrpRequestID;
    public JPageGroup pageGroup;
    public JPages page;
    public Date lastUpdate;
}
