/*
 * Three JUser links: sponser, parent and child.
 */
package com.oblalor.speedgcn.model.json;

public class JPalmityTree {


    public JUser sponser;
    public JUser parent;
    public JUser child;

}
