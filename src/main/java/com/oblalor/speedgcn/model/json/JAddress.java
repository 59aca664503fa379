package com.oblalor.speedgcn.model.json;

/**
 * The address object nested in carts, orders and profiles. No screen reads its fields yet, so it
 * declares none; Gson skips the fields of an incoming address.
 */
public class JAddress {
}
