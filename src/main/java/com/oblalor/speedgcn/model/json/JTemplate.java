/*
 * Template with a name, icon and description; medias starts as an empty list, and the Long
 * constructor sets only id.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JTemplate {
    public Long id;

    public String name;
    public String icon;
    public String description;

    public List<String> medias = new ArrayList<String>();
    
    public JTemplate() { }
    
    public JTemplate(Long id) {
        this.id = id;
    }
}
