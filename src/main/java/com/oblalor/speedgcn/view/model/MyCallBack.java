/*
 * Callback type whose single abstract method receives an int position on success.
 */
package com.oblalor.speedgcn.view.model;

public abstract class MyCallBack {
    public abstract void onSuccess(int position);
}
