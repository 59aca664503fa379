/*
 * Menu entry with an id, a title and a web URL.
 */
package com.oblalor.speedgcn.model.json;

public class JMenuTitleList {
    public Long id;
    public String title;
    public String webURL;
}
