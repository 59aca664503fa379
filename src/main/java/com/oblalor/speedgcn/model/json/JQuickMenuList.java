/*
 * Quick menu entry with an id, a title and a web URL.
 */
package com.oblalor.speedgcn.model.json;

public class JQuickMenuList {
    public Long id;
    public String title;
    public String webURL;
}
