/*
 * Product summary with an id, category id, name, description, price, image and like state.
 */
package com.oblalor.speedgcn.model.json;

public class JProductCover {
    public Long id;
    public Long categoryID;
    public String name;
    public String description;
    public double price;
    public String image;
    public Integer likeCount;
    public boolean isLike;
}
