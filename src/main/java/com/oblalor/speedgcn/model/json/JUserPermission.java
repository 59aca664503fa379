/*
 * Links a JUser to a JPageMemberType value.
 */
package com.oblalor.speedgcn.model.json;

public class JUserPermission {
    public JUser           user;
    public JPageMemberType memberType;

}
