/*
 * Pair of `loginID` and `loginType` strings.
 */
package com.oblalor.speedgcn.model.json;

public class JLoginIDs {
	public String loginID;
	public String loginType;
}
