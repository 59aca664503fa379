/*
 * Holds user type, description, group and role identifiers, all as strings.
 */
package com.oblalor.speedgcn.model.json;

public class JUserTypeListByRole {
    public String UserTypeId;
    public String Description;
    public String GroupId;
    public String RoleId;
}
