/* Stand-in for kbeanie's image-chooser library ChooserType (not the real library): the chooser types, which are also the request codes the picker is started with. */
package com.kbeanie.imagechooser.api;

public final class ChooserType {
	/** Pick an image with the system picker. */
	public static final int REQUEST_PICK_PICTURE = 291;
	/** Take a picture with the camera. */
	public static final int REQUEST_CAPTURE_PICTURE = 294;

	private ChooserType() {
	}
}
