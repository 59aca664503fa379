/*
 * Transporter subclass adding one page store, a list of them, and an integer totalPageCanCreate.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JStoresCover extends Transporter{
    public JStores pageStore;
    public List<JStores> pageStores;
    public int totalPageCanCreate;
}
