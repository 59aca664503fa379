/*
 * Holds a list of email strings under `emails`.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JInviteEmail {
	public List<String> emails;
}
