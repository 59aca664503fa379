/*
 * Base response fields for the classes that extend it: status code and messages, pagination, URLs,
 * error text, avatar and cover, and payment details.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class Transporter {

	public int                code;
	public String             message;
	public int                masterID;

	public String                    pagination;
	
	/**
	 * Result and Message are separate fields from code-style message above, since Java names are
	 * case-sensitive.
	 */
	public int                       Result;
	public String                    Message;
	
	public String             imgURL;
	public String             url;
    public String             error;
    
    public String             Avatar;
    public String             Cover;
	public boolean            createPages;
	


    public Long    paymentId;

    public String  tncHtml;
    
    /**
     * These three start as an empty list and empty strings, so they are not null unless
     * reassigned.
     */
    public List<String> mediasURL = new ArrayList<String>();
    public String featuresURL = "";
	public String thumbnailURL= "";
}
