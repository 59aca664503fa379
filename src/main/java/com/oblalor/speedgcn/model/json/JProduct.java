/*
 * Base product data with price, image, like info, media held both as strings and as JMedia
 * objects, and its variants. JProductCreate and JProductEdit extend it.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JProduct {
    public Long id;
    public Long categoryID;

    public String name;
    public String description;
    public double price;
    public String image;
    public Integer likeCount;
    public List<String> medias;
    public List<JMedia> newMedias;
    public boolean isLike;
    public List<JProductVariant> variants;


}
