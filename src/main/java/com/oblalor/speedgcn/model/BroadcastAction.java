/*
 * Declares an empty class with no fields or methods.
 */
package com.oblalor.speedgcn.model;

public class BroadcastAction {
}
