/*
 * Template category with a name, a JMedia icon, description and summary.
 */
package com.oblalor.speedgcn.model.json;

public class JTemplateCategory {
    public Long id;
    public String name;

    public JMedia icon;
    public String description;
    public String summary;
}
