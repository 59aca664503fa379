/*
 * JProduct extended with a Long seller and a list of new variants.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JProductCreate extends JProduct {
    public Long seller;
    public List<JProductVariant> newVariants;
}
