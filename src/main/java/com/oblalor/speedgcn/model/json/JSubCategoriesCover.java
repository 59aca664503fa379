/*
 * Transporter subclass adding a list of JSubCategories entries.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JSubCategoriesCover extends Transporter {
    public List<JSubCategories> subCategories;
}
