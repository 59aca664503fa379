/*
 * Names a colour theme and its media list, which starts empty.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JTemplateTheme {
    public Long id;

    public String colorName;
    public List<JMedia> medias = new ArrayList<JMedia>();

}
