/*
 * Stores per-color stock counts for a product variant, each row pointing at its ProductVariantsSQL
 * through the variant column.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "ProductItemsColors")
public class ProductItemsColorsSQL extends Model {
    @Column(name = "variant")
    public ProductVariantsSQL variant;

    @Column(name = "color")
    public String color;

    @Column(name = "quantity")
    public Integer quantity;

    public static List<ProductItemsColorsSQL> getAllByOwnerId(String ownerId){
        return new Select().from(ProductItemsColorsSQL.class).where("ownerId = ?", ownerId).execute();
    }

    /**
     * Upserts on the pair of color and variant row id. For example, color "Red" on variant row 5
     * updates that row's quantity when it exists and otherwise adds a new row. The variant must
     * already be saved, because its getId() is used in the query. Colors missing from a later call
     * are left in place.
     */
    public static void insertOrUpdate (Integer quantity, String color, ProductVariantsSQL variant) {
        ProductItemsColorsSQL productItemsColor = new Select().from(ProductItemsColorsSQL.class).where("color = ? AND variant = ?", color, variant.getId())
                .executeSingle();
        if (productItemsColor == null) {
            productItemsColor = new ProductItemsColorsSQL();
        }
        productItemsColor.quantity = quantity;
        productItemsColor.color = color;
        productItemsColor.variant = variant;
        productItemsColor.save();

    }
}
