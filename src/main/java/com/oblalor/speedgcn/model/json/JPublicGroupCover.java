/*
 * Transporter subtype that carries a list of public groups.
 */
package com.oblalor.speedgcn.model.json;

import java.util.ArrayList;

public class JPublicGroupCover extends Transporter {

    public ArrayList<JPublicGroup> results;

}
