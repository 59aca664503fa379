/*
 * Holds a point value with a name and two status flags.
 */
package com.oblalor.speedgcn.model.Profile;

public class Point {

    public int point;
    public String name;
    public boolean confirmed;
    public boolean posted;

}
