/*
 * Transporter subtype that carries a list of product categories.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JProductCategoriesCover extends Transporter {
    public List<JProductCategories> cats;
}
