/*
 * Transporter subtype that carries a single result string.
 */
package com.oblalor.speedgcn.model.json;

public class JResult extends Transporter {
    public String result;
}
