/*
 * Order with a reference number, its items, a buyer, a date, an address, an int status and an
 * amount.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JSOrder {
    public Long id;
    public String referenceNumber;
    /**
     * Starts as an empty list. The amount field is set separately and is not summed from these
     * items.
     */
    public List<JSOrderItem> items = new ArrayList<JSOrderItem>();
    public JUser buyer;
    public Date date;
    public JAddress address;
    public int status;
    public double amount;
}
