/*
 * Transporter subclass pairing one JServiceAccount with a list of its sub-accounts.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class ServiceAccountDTO extends Transporter {
    public JServiceAccount account;
    public List<JServiceAccount> subAccounts;
	
}
