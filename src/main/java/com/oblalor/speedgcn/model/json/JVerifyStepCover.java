/*
 * Transporter subclass adding a single JVerifyStep under result.
 */
package com.oblalor.speedgcn.model.json;

public class JVerifyStepCover extends Transporter {
    public JVerifyStep result;
}
