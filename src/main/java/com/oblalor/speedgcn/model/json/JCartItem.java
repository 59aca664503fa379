/*
 * Cart line with product id, optional variant id and quantity. The two-argument constructor
 * delegates with a null variantID, which the boxed `Long` type allows.
 */
package com.oblalor.speedgcn.model.json;

public class JCartItem {
	public long productID;
	public Long variantID;
	public int quantity;

	public JCartItem(long productID, int quantity) {
		this(productID, null, quantity);
	}
	
	public JCartItem(long productID, Long variantID, int quantity) {
		this.productID = productID;
		this.variantID = variantID;
		this.quantity = quantity;
	}
}
