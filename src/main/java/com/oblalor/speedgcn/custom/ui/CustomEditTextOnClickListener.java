/*
 * Callback interface with a single no-argument method for custom click events.
 */
package com.oblalor.speedgcn.custom.ui;

public interface CustomEditTextOnClickListener {
	public void onCustomClickListerner();
}
