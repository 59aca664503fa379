/*
 * Names a size with an Integer id and its colour list, which starts empty.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JproductSize {
    public Integer id;
    public String size;

    public List<JProductColor> itemsColors = new ArrayList<JProductColor>();
}
