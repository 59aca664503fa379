/*
 * Transporter subclass adding a list of JUserTypeListByRole entries under data.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JUserTypeListByRoleCover extends Transporter {
    public List<JUserTypeListByRole> data;
}
