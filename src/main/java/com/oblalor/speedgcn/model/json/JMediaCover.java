/*
 * Transporter subtype that carries one cover media item and a list of media results.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;

public class JMediaCover extends Transporter {

    public JMedia cover;
    public ArrayList<JMedia> results;
}
