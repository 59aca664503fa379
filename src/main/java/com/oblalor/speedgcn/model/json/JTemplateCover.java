/*
 * Template entry with a category string, themes and media; medias starts as an empty list but
 * themes starts null. The Long constructor sets only id.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JTemplateCover {
    public Long id;

    public String name;
    public String description;
    public String icon;
    public String category;

    public List<JTemplateTheme> themes;
    public List<JMedia> medias = new ArrayList<JMedia>();

    public JTemplateCover() { }

    public JTemplateCover(Long id) {
        this.id = id;
    }
}
