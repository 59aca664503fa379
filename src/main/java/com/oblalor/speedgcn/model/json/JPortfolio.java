/*
 * Portfolio profile with an avatar, text fields, coordinates, a media list and typed contacts.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JPortfolio {
    public Long id;
    public String name;
    public String position;
    public String version;
    public String about;
    public Boolean isPersonal;
    public JMedia avatar;
    public String tagline;
    public String contactMe;
    public String keepInTouch;
    public double longitude;
    public double latitude;
    /**
     * Starts as an empty list, so media can be appended before any list is assigned.
     */
    public List<JMedia> medias = new ArrayList<JMedia>();
    public List<JContact> contacts;

    /**
     * Nested contact entry made of a type label and its value. Inside JPortfolio, the name
     * JContact refers to this nested class.
     */
    public static class JContact {
        public String type;
        public String value;
    }
}
