/*
 * Describes one media item: an image URL, plus an optional video URL, duration and view count.
 */
package com.oblalor.speedgcn.model.json;

public class JMedia {
    public Long id;
    public String about;
    public String mediaUrl;
    public String mediaVideoUrl;
    public String videoDuration;
    /**
     * Starts as an empty string rather than null.
     */
    public String date = "";
    public Long videoViewCount;
}
