/*
 * Transporter subtype that carries a single JProfile.
 */
package com.oblalor.speedgcn.model.json;

public class JProfileConver extends Transporter{
    public JProfile profile;
}
