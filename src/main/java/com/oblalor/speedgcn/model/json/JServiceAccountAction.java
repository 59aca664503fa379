/*
 * Response content tied to a keyword and a keyword type, with a menu title.
 */
package com.oblalor.speedgcn.model.json;

public class JServiceAccountAction {

    public Long id;
    public String responseContent;
    public String keyword;
    public String keywordType;
    public JServiceAccountMenuTitle ResponseMenu;
}
