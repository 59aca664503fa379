/* Stand-in for kbeanie's image-chooser library ChosenImage (not the real library): the paths of a chosen image's local copy; no separate thumbnails are made, so the thumbnails are that same file. */
package com.kbeanie.imagechooser.api;

public class ChosenImage {
	private final String filePathOriginal;
	private final String fileThumbnail;
	private final String fileThumbnailSmall;

	public ChosenImage(String filePathOriginal, String fileThumbnail, String fileThumbnailSmall) {
		this.filePathOriginal = filePathOriginal;
		this.fileThumbnail = fileThumbnail;
		this.fileThumbnailSmall = fileThumbnailSmall;
	}

	public String getFilePathOriginal() {
		return filePathOriginal;
	}

	public String getFileThumbnail() {
		return fileThumbnail;
	}

	public String getFileThumbnailSmall() {
		return fileThumbnailSmall;
	}

	@Override
	public String toString() {
		return "ChosenImage[" + filePathOriginal + "]";
	}
}
