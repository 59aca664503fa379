/*
 * Template and action strings plus one app record.
 */
package com.oblalor.speedgcn.model.json;

public class JReturnCover   {
    public String TemplateString;
    public String ActionString;
    public JReturnAppCover AData;

}
