/*
 * Holds one gallery entry: its file path, a selection flag, an image or video type, the duration
 * as millisecond text, and a date. compareTo orders entries newest first, so after sorting, the
 * latest date is at index 0.
 */
package com.oblalor.speedgcn.custom.ui.gallery;

import java.util.Date;

public class CustomGalleryModel implements Comparable<CustomGalleryModel> {

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    public CustomGalleryModel(String url, boolean isTick, int type, String duration, Date date) {
        this.url = url;
        this.isTick = isTick;
        this.type = type;
        this.duration = duration;
        this.date = date;
    }

    public String url;
    public boolean isTick;
    public int type;
    public String duration;
    public Date date;

    @Override
    public int compareTo(CustomGalleryModel another) {
        // The comparison is reversed: the argument is compared to this. A null date on either side
        // throws NullPointerException.
        return another.date.compareTo(this.date);
    }
}
