/*
 * Keeps shopping cart lines in the ProductCart table. One create builds a line from loose values
 * and always adds a new row. The other builds a line from a stored ProductsSQL and reuses the row
 * with the same productID when there is one. Both create methods stamp createOn with the current
 * local time and save at once. list returns lines newest first, and updateQuantity and removeCart
 * change or drop a single line.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@Table(name = "ProductCart")
public class ProductCartSQL extends Model {
	@Column(name = "productID")
	public String productID;

	@Column(name = "name")
	public String name;

	@Column(name = "productImage")
	public String productImage;

	@Column(name = "quantity")
	public int quantity;

	@Column(name = "variantID")
	public int variantID;

	@Column(name = "price")
	public double price;

	@Column(name = "currencyCode")
	public String currencyCode;

	@Column(name = "size")
	public String size;

	@Column(name = "color")
	public String color;

	@Column(name = "shopID")
	public String shopID;

	@Column(name = "shopName")
	public String shopName;

	@Column(name = "createOn")
	public String createOn;

	/**
	 * A foreign key to a MyStoresSQL row. Only the ProductsSQL-based create sets it.
	 */
	@Column(name = "store")
	public MyStoresSQL store;
	
	public boolean isCheck;

	public static ProductCartSQL create(String productID, String name, String productImage, int quantity, double price, String currencyCode, String size, String color, String shopID, String shopName) {
		// The pattern zero-pads every field from year down to second, so text order matches time
		// order. list relies on this when it sorts createOn descending.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();

		ProductCartSQL itemCart = new ProductCartSQL();

		itemCart.productID = productID;
		itemCart.name = name;
		itemCart.productImage = productImage;
		itemCart.quantity = quantity;
		itemCart.price = price;
		itemCart.currencyCode = currencyCode;
		itemCart.size = size;
		itemCart.color = color;
		itemCart.shopID = shopID;
		itemCart.shopName = shopName;
		itemCart.createOn = dateFormat.format(date);

		itemCart.save();

		return itemCart;
	}

	/**
	 * Saves immediately. The value is stored as given, with no check for zero or negative
	 * quantities.
	 */
	public void updateQuantity(int quantity) {
		this.quantity = quantity;
		this.save();
	}

	public void removeCart(){
		this.delete();
	}

	public static ProductCartSQL create(ProductsSQL productsSQL, int variantId, String size, String color) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		// Looks up the cart line by productID only. When the line exists, it keeps its quantity,
		// and its variant, size and color are replaced by the new ones.
		ProductCartSQL itemCart = GetByID(productsSQL.productId);
		if (itemCart == null) {
			itemCart = new ProductCartSQL();
			// Only a new line starts at quantity 1. Adding the same product again does not
			// increase it.
			itemCart.quantity = 1;
		}

		itemCart.productID = productsSQL.productId;
		itemCart.name = productsSQL.name;
		// Takes the first stored image when there is one. Otherwise an existing line keeps its old
		// image, and a new line has none.
		if (productsSQL.images().size() > 0) {
			itemCart.productImage = productsSQL.images().get(0).mediaUrl;
		}


		// The price text must parse as a number, or this throws NumberFormatException.
		itemCart.price = Double.valueOf(productsSQL.price);
		// The currency is set to "MYR" whatever the product's own data says.
		itemCart.currencyCode = "MYR";
		itemCart.variantID = variantId;
		itemCart.size = size;
		itemCart.color = color;
		// The product must have a store, or this throws NullPointerException.
		itemCart.shopID = productsSQL.store.storeId;
		itemCart.shopName = productsSQL.store.accountName;
		itemCart.store = productsSQL.store;

		itemCart.createOn = dateFormat.format(date);

		itemCart.save();

		return itemCart;
	}

	public static List<ProductCartSQL> list() {
		return new Select().from(ProductCartSQL.class).orderBy("createOn DESC").execute();
	}

	public static ProductCartSQL GetByID(String productID) {
		return new Select().from(ProductCartSQL.class)
				.where("productID = ? ", productID)
				.executeSingle();
	}

	/**
	 * Deletes every cart line.
	 */
	public static List<ProductCartSQL> getDelete(){
		return new Delete().from(ProductCartSQL.class).execute();
	}

	public static ProductCartSQL deleteByID(String productID){
		return new Delete().from(ProductCartSQL.class)
				.where("productID = ?", productID)
				.executeSingle();
	}



}
