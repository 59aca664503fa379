/*
 * Two strings for a shop, paypalID and paypalEmail.
 */
package com.oblalor.speedgcn.model.json;

public class JShopInfo {
    public String paypalID;
    public String paypalEmail;
}
