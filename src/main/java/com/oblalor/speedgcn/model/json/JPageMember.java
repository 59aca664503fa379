/*
 * A page member: the user, their member type and their permissions.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JPageMember {
    public JUser user;
    public JPageMemberType memberType;
    public List<JPageMemberPermission> permissions;
}
