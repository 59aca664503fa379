/*
 * JProduct extended with the ids of media to delete, a Long seller and a list of new variants.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JProductEdit extends JProduct {
    public List<Long> deleteMedias;
    public Long seller;
    public List<JProductVariant> newVariants;

}
