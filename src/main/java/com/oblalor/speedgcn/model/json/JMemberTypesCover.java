/*
 * Transporter subtype that carries a list of member types, one member type and an allowCreate
 * flag.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JMemberTypesCover extends Transporter {

    public List<JPageMemberType> memberTypes;
    public JPageMemberType memberType;
    public boolean allowCreate;

}
