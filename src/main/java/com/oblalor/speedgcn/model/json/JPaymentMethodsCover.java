/*
 * Transporter subtype that carries a list of payment methods.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JPaymentMethodsCover extends Transporter {
    public List<JPaymentMethods> jPaymentMethods;
}
