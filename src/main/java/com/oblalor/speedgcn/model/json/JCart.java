/*
 * Cart holder whose items list starts empty. `addItem` appends a `JCartItem` with a null
 * variantID, so repeated calls for one product add separate entries.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JCart {
	public List<JCartItem> items = new ArrayList<JCartItem>();
	public JAddress address;
	
	public long seller;
	
	public void addItem(long productID, int quantity) {
		items.add(new JCartItem(productID, quantity));
	}
}
