/*
 * Menu title with an icon and a URL, holding its menu items.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JServiceAccountMenuTitle {
    public Long id;
    public String title;
    public String titleIcon;
    public String webURL;

    /**
     * Starts as an empty list, so it is non-null unless it is replaced.
     */
    public List<JServiceAccountMenuList> menuList = new ArrayList<JServiceAccountMenuList>();
}
