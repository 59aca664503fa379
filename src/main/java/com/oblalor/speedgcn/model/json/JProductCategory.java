/*
 * Category tree node holding its child categories and product summaries.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JProductCategory {
    public Long id;
    public String name;
    public List<JProductCategory> childs;
    public List<JProductCover> products;
}
