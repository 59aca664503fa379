/*
 * Record with boxed type, target and current counts, start and finish dates and a credit.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JForceItem {
	public Long id;
	public Integer type;
	public Date start;
	public Date finish;
	public Integer target;
	public Long credit;
	public Integer current;

}
