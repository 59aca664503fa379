/*
 * Menu item with a title, icon, web URL, option string and custom web data.
 */
package com.oblalor.speedgcn.model.json;

public class JServiceAccountMenuList {
    public Long id;
    public String title;
    public String titleIcon;
    public String webURL;
    public String option;

    public JCustomWeb customWeb;

}
