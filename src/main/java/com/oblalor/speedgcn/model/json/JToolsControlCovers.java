/*
 * Transporter subclass adding a single JToolsControl under jToolsControl.
 */
package com.oblalor.speedgcn.model.json;

public class JToolsControlCovers extends Transporter {
    public JToolsControl jToolsControl;
}
