/*
 * Product as listed, with its variants, images, like and comment counts, category, reviews and
 * store. Here id and price are Strings, while JProduct uses a Long id and a double price.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JMyProduct {

    public String id;
    public String price;
    public String name;
    public List<JproductSize> variants;
    public List<JMedia> image;
    public Integer likeCount;
    public Integer commentCount;
    public boolean isLike;
    public JProductCategories category;
    public List<JProductReview>productReview;
    public JStores pageStore;
}
