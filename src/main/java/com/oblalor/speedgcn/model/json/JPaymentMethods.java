/*
 * Payment method held as a name and value pair.
 */
package com.oblalor.speedgcn.model.json;

public class JPaymentMethods {
    public String name;
    public String value;
}
