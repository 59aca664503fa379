/*
 * Describes a tool entry: id, name, description, dir, path and version.
 */
package com.oblalor.speedgcn.model.json;

public class JToolsControl {
    public Long id;
    public String name;
    public String description;
    public String dir;
    public String path;
    public String version;
}
