/*
 * Caches products in the Products table. Each product is tied to a MyStoresSQL row and owns
 * MediaSQL images and ProductVariantsSQL sizes, which point back at it through their product
 * column. insertOrUpdate takes a JMyProduct and finds or creates the product row by productId. It
 * then makes sure the store row exists, saves the product, and upserts its images and variants,
 * which in turn upsert their colors. likeProduct and unlikeProduct set the like flag and save at
 * once.
 */
package com.oblalor.speedgcn.model.db;

import android.text.Html;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.oblalor.speedgcn.model.json.JMedia;
import com.oblalor.speedgcn.model.json.JMyProduct;
import com.oblalor.speedgcn.model.json.JproductSize;

import java.util.List;

@Table(name = "Products")
public class ProductsSQL extends Model {
	@Column(name = "productId")
	public String productId;

	@Column(name = "categoryId")
	public String categoryId;

	@Column(name = "categoryName")
	public String categoryName;

	@Column(name = "name")
	public String name;

	@Column(name = "price")
	public String price;

	@Column(name = "likeCount")
	public int likeCount;

	@Column(name = "commentCount")
	public int commentCount;

	@Column(name = "isLike")
	public Boolean isLike;

	@Column(name = "store")
	public MyStoresSQL store;

	@Column(name = "subCategory")
	public String subCategory;

	/**
	 * Returns the media rows whose product column holds this product's id. ProductCartSQL takes
	 * the first one as the cart image.
	 */
	public List<MediaSQL> images() {
		return getMany(MediaSQL.class, "product");
	}

	public List<ProductVariantsSQL> variants() {
		return getMany(ProductVariantsSQL.class, "product");
	}

	public static List<ProductsSQL> getAll() {
		return new Select().from(ProductsSQL.class).execute();
	}

	public static List<ProductsSQL> getAllByStore(MyStoresSQL store) {
		// The store must already be saved so that getId() is non-null. Otherwise the query cannot
		// match any product.
		return new Select().from(ProductsSQL.class).where("store = ?", store.getId()).execute();
	}

	public static List<ProductsSQL> getAllByCategoryId(String categoryId) {
		return new Select().from(ProductsSQL.class).where("categoryId = ?", categoryId).execute();
	}


	/**
	 * Deletes only the product rows. Their media and variant rows remain.
	 */
	public static List<ProductsSQL> deleteAllDataByStore (MyStoresSQL store) {
		return new Delete().from(ProductsSQL.class)
				.where("store = ?", store.getId())
				.execute();
	}

	public static ProductsSQL getProductById(String productId) {
		return new Select().from(ProductsSQL.class).where("productId = ?", productId).executeSingle();
	}


	/**
	 * Matches an existing product by productId, or starts a new row. Every column is then
	 * overwritten from the JSON.
	 */
	public static ProductsSQL insertOrUpdate(JMyProduct jProduct) {
		ProductsSQL product = new Select().from(ProductsSQL.class).where("productId = ?", jProduct.id)
				.executeSingle();
		if (product == null) {
			product = new ProductsSQL();
		}
		// When the store is not yet stored locally, it is inserted and then read back, so the
		// product links to a stored row.
		MyStoresSQL myStore = MyStoresSQL.getDataBystoreId(String.valueOf(jProduct.pageStore.id));
		if (myStore == null) {
			MyStoresSQL.insert(jProduct.pageStore);
			myStore = MyStoresSQL.getDataBystoreId(String.valueOf(jProduct.pageStore.id));
		}
		product.productId = jProduct.id;
		// jProduct.category must be non-null here and in the next line.
		product.categoryId = jProduct.category.id;
		// Decodes HTML entities in the category name, for example "A &amp; B" becomes "A & B". The
		// category must be non-null.
		product.categoryName = Html.fromHtml(jProduct.category.name).toString();
		product.name = jProduct.name;
		product.price = jProduct.price;
		product.likeCount = jProduct.likeCount;
		product.commentCount = jProduct.commentCount;
		product.isLike = jProduct.isLike;
		product.store = myStore;

		// The product is saved before its children so that each media and variant row can
		// reference its row id.
		product.save();

		// Upserts every image in the JSON. Images that were stored earlier but are missing now are
		// not removed.
		for (JMedia jMedia: jProduct.image) {
			MediaSQL.insertOrUpdate(jMedia.id, jMedia.mediaUrl, jMedia.videoViewCount, jMedia.about, product);
		}

		// Each variant upsert also upserts that variant's colors.
		for (JproductSize jproductSize: jProduct.variants) {
			ProductVariantsSQL.insertOrUpdate(jproductSize.id, jproductSize.size, jproductSize.itemsColors, product);
		}

		return product;
	}

	public void likeProduct() {
		this.isLike = true;
		this.save();
	}

	public void unlikeProduct() {
		this.isLike = false;
		this.save();
	}

}
