/*
 * Permission with an id, a name and descriptive info text.
 */
package com.oblalor.speedgcn.model.json;

public class JPageMemberBasicPermission {
    public Long permissionID;
    public String permission;
    public String permissionInfo;

}
