/*
 * Transporter subtype that carries a list of basic page member permissions.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JPageMemberBasicPermissionCover extends Transporter {
    public List<JPageMemberBasicPermission> permissions;

}
