/*
 * Public-field data holder with ids, keyword and response text, creation date, a
 * `JServiceAccountMenuTitle` menu and account fields; it has no behaviour.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JAccountBroadcast {
	public Long id;
	public String withQuickMenu;
	public String keywordType;
	public String keyword;
	public String responseContent;
	public Date createdDate;
	public JServiceAccountMenuTitle ResponseMenu; 
	public String accountName;
	public Long accountID;
	public String accountType;
	public String Image;
	
}
