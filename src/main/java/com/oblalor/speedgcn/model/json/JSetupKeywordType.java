/*
 * Holds a single keyword type string.
 */
package com.oblalor.speedgcn.model.json;

public class JSetupKeywordType {

    public String keywordType;
}
