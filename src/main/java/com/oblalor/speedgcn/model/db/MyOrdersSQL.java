/*
 * Stores orders in the MyOrders table through ActiveAndroid, with an upsert keyed on orderId and a
 * one-to-many link to OrderProductsSQL rows.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

@Table(name = "MyOrders")
public class MyOrdersSQL extends Model {

    @Column(name = "orderId")
    public String orderId;

    @Column(name = "orderNum")
    public String orderNum;

    @Column(name = "createOn")
    public Date createOn;

    /**
     * Returns the OrderProductsSQL rows whose orderForm column points at this row's Id, so it can
     * only find items once this order has been saved.
     */
    public List<OrderProductsSQL> orderProducts() {
        return getMany(OrderProductsSQL.class, "orderForm");
    }

    public static List<MyOrdersSQL> getAll() {
        return new Select().from(MyOrdersSQL.class).execute();
    }

    /**
     * Reuses the first row matching orderId or creates one, overwrites its fields, saves it and
     * returns the saved instance, whose Id is then set.
     */
    public static MyOrdersSQL createOrUpdate(String orderId, String orderNum, Date createOn) {
        MyOrdersSQL orderSQL = new Select().from(MyOrdersSQL.class).where("orderId = ?", orderId).executeSingle();
        if (orderSQL == null) {
            orderSQL = new MyOrdersSQL();
        }

        orderSQL.orderId = orderId;
        orderSQL.orderNum = orderNum;
        orderSQL.createOn = createOn;
        orderSQL.save();
        return orderSQL;
    }

}
