/*
 * Describes an uploaded item by string id, name, type and long size.
 */
package com.oblalor.speedgcn.model.json;

public class JUpload {
    public String id;
    public String name;
    public String type;
    public long size;
}
