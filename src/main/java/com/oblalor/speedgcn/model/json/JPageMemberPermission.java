/*
 * Permission with an id, a name, a code and a selected flag that is false until set.
 */
package com.oblalor.speedgcn.model.json;

public class JPageMemberPermission {
    public Long permissionID;
    public String permission;
    public String permissionCode;
    public boolean selected;
}
