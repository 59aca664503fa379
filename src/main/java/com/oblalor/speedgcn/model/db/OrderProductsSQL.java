/*
 * Stores order line items in the ActiveAndroid table OrderProducts, each row linked to its order
 * and, when made from a product, to the store that sells it. insertOrUpdate builds a line from a
 * JMyProduct and first makes sure the product's store exists in MyStores. create builds a line
 * from plain values and stamps its creation time. Both save at once and return the saved row.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.oblalor.speedgcn.model.json.JMyProduct;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@Table(name = "OrderProducts")
public class OrderProductsSQL extends Model {


    @Column(name = "productID")
    public String       productID;
    @Column(name = "name")
    public String       name;
    @Column(name = "price")
    public double       price;
    @Column(name = "productImage")
    public String       productImage;
    @Column(name = "currencyCode")
    public String       currencyCode;

    @Column(name = "quantity")
    public int          quantity;
    @Column(name = "size")
    public String       size;
    @Column(name = "color")
    public String       color;
    @Column(name = "shopID")
    public String       shopID;
    @Column(name = "shopName")
    public String       shopName;
    @Column(name = "variantID")
    public int          variantID;
    @Column(name = "createOn")
    public String       createOn;


    /**
     * Relation columns: ActiveAndroid stores the Id of the referenced row and loads the object
     * back when the row is read.
     */
    @Column(name = "store")
    public MyStoresSQL store;
    @Column(name = "orderForm")
    public MyOrdersSQL orderForm;


    public OrderProductsSQL() {
        super();
    }

    // simply return all OrderProducts
    public static List<OrderProductsSQL> getAll() {
        return new Select()
                .from(OrderProductsSQL.class)
                .execute();
    }


    /**
     * Matches orderForm against the order's Id and returns only the first line, or null if the
     * order has none.
     */
    public static OrderProductsSQL getProductByOrderId(Long id){
        return new Select()
                .from(OrderProductsSQL.class)
                .where("orderForm = ?", id )
                .executeSingle();

    }


    /**
     * Always creates and saves a new row; it never looks for an existing line to update.
     */
    public static OrderProductsSQL insertOrUpdate(JMyProduct jProduct, String color, String quantity, String size, MyOrdersSQL orders) {
        OrderProductsSQL cart = new OrderProductsSQL();

        // The store must exist locally before it can be referenced; if it is missing,
        // MyStoresSQL.insert adds it as TYPE_PAGES_ADMIN for the signed-in user, and the second
        // lookup reads it back so cart.store holds a saved instance with an Id.
        MyStoresSQL myPages = MyStoresSQL.getDataBystoreId(String.valueOf(jProduct.pageStore.id));
        if(myPages == null) {
            MyStoresSQL.insert(jProduct.pageStore);
            myPages = MyStoresSQL.getDataBystoreId(String.valueOf(jProduct.pageStore.id));
        }

        cart.productID = jProduct.id;
        cart.name = jProduct.name;
        cart.price =  Double.valueOf(jProduct.price);


        // Only the first image's URL is kept, and only when the list is non-empty and its first
        // entry is not null.
        if(!jProduct.image.isEmpty() && jProduct.image.get(0) != null) {
            cart.productImage = jProduct.image.get(0).mediaUrl;
        }

        cart.color = color;
        // quantity arrives as text: "3" becomes 3, and non-numeric text throws
        // NumberFormatException before the line is saved.
        cart.quantity = Integer.valueOf(quantity) ;
        cart.size = size;
        cart.store = myPages;
        cart.orderForm = orders;

        cart.save();


      return  cart;
    }

    public static OrderProductsSQL create(String productID, String name, String productImage,
                                          int quantity, double price, String currencyCode, String size, String color,
                                          String shopID, String shopName, MyOrdersSQL orders) {

        // createOn is the device's local time as text, in year-month-day hour:minute:second form.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();

        OrderProductsSQL cart = new OrderProductsSQL();
        cart.productID      = productID;
        cart.name           = name;
        cart.productImage         = productImage;
        cart.quantity       = quantity;
        cart.price          = price;
        cart.currencyCode   = currencyCode;
        cart.size           = size;
        cart.color          = color;
        cart.shopID         = shopID;
        cart.shopName       = shopName;
        cart.createOn       = dateFormat.format(date);
        // Unlike insertOrUpdate, this leaves store unset; the shop is described only by shopID and
        // shopName.
        cart.orderForm    = orders;
        cart.save();



        return  cart;
    }
}
