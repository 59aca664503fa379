/*
 * Transporter subtype whose product list starts empty, plus one single product.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JProductCovers extends Transporter {
    public List<JMyProduct> products = new ArrayList<JMyProduct>();

    public JMyProduct product;
}
