/* Stand-in for kbeanie's image-chooser library ImageChooserListener (not the real library): results of ImageChooserManager.submit, delivered on a background thread. */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
