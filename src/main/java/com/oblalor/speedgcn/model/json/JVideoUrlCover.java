/*
 * Transporter subclass whose videoUrl field is a JMedia, not a string.
 */
package com.oblalor.speedgcn.model.json;

public class JVideoUrlCover extends Transporter {
    public JMedia videoUrl;
}
