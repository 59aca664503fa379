/*
 * Member type of a page, with its assigned members and permissions. totalMembers is held as a
 * String, not a number.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;
import java.util.List;

public class JPageMemberType {

    public Long memberTypeID;
    public String memberType;
    public String type;
    public String totalMembers;
    public boolean allowAssign;
    /**
     * Starts as an empty ArrayList, so it is non-null unless it is reassigned.
     */
    public List<JPageMember> members = new ArrayList<JPageMember>();
    public List<JPageMemberPermission> permissions;
}
