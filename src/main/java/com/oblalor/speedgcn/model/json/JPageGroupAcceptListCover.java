/*
 * Transporter subtype that carries a list of accepted page group requests.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JPageGroupAcceptListCover extends Transporter {
    public List<JPageGroupAcceptList> pageAcceptList;
}
