/*
 * `Transporter` subclass carrying a list of `JContact` entries in `contactList`.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JContactCover extends Transporter {

	public List<JContact> contactList;
}
