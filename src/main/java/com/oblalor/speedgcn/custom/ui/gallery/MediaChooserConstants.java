package com.oblalor.speedgcn.custom.ui.gallery;

/**
 * Intent extras that callers pass to CustomGalleryActivity, and their values.
 */
public class MediaChooserConstants {

	/** int extra: CHOOSE_MULTIPLE (0) or CHOOSE_SINGLE (1, the default). */
	public static final String CHOOSE_TYPE = "CHOOSE_TYPE";
	public static final int CHOOSE_MULTIPLE = 0;
	public static final int CHOOSE_SINGLE = 1;

	/** int extra: GALLERY_ALL (0, the default), GALLERY_IMAGE (1) or GALLERY_VIDEO (2). */
	public static final String GALLERY_TYPE = "GALLERY_TYPE";
	public static final int GALLERY_ALL = 0;
	public static final int GALLERY_IMAGE = 1;
	public static final int GALLERY_VIDEO = 2;
}
