/*
 * Stores a product's size variants. Each one points at a ProductsSQL row through the product
 * column and owns ProductItemsColorsSQL rows that point back at it.
 */
package com.oblalor.speedgcn.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.oblalor.speedgcn.model.json.JProductColor;

import java.util.List;

@Table(name = "ProductVariants")
public class ProductVariantsSQL extends Model {
    @Column(name = "product")
    public ProductsSQL product;

    @Column(name = "variantId")
    public Integer variantId;

    @Column(name = "size")
    public String size;


    /**
     * Returns the color rows whose variant column holds this variant's id.
     */
    public List<ProductItemsColorsSQL> itemsColors() {
        return getMany(ProductItemsColorsSQL.class, "variant");
    }

    /**
     * Matches on variantId alone. An existing variant is therefore reassigned to whichever product
     * is passed in, and its size is replaced.
     */
    public static void insertOrUpdate(Integer variantId, String size, List<JProductColor> productItemsColors, ProductsSQL product) {
        ProductVariantsSQL productVariantsSQL = new Select().from(ProductVariantsSQL.class).where("variantId = ?", variantId)
                .executeSingle();
        if (productVariantsSQL == null) {
            productVariantsSQL = new ProductVariantsSQL();
        }
        productVariantsSQL.variantId = variantId;
        productVariantsSQL.size = size;
        productVariantsSQL.product = product;
        // Saving before the loop gives the variant its row id. Each color row needs that id for
        // its lookup and for its link.
        productVariantsSQL.save();

        // productItemsColors must be non-null, or the loop throws NullPointerException.
        for (JProductColor jProductItemsColors: productItemsColors) {
            ProductItemsColorsSQL.insertOrUpdate(jProductItemsColors.quantity, jProductItemsColors.color, productVariantsSQL);
        }

    }
}
