/*
 * Holds the URL of the next page of results. It is null when not set.
 */
package com.oblalor.speedgcn.model.json;

public class JPagination {
    public String nextUrl;
}
