/*
 * JUser extended with an address.
 */
package com.oblalor.speedgcn.model.json;

public class JProfile extends JUser {
    public JAddress address;
}
