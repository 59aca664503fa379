/*
 * `Transporter` subclass carrying a list of `JBanner` entries in `jBanners`.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JBannerCover extends Transporter {
	public List<JBanner> jBanners;

}
