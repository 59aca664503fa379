/*
 * Wallet entry with owner, creation date, reference, integer type, two double amounts AP and AC,
 * and a remark.
 */
package com.oblalor.speedgcn.model.json;

import java.util.Date;

public class JWallet {
    public Long id;
    
    public JUser owner;
    public Date createAt;
    public String ref;
    public int type;
    public double AP;
    public double AC;
    public String remark;
}
