/*
 * App record with identity and package name, text fields, apk and image strings, creator, download
 * count, size, category, status, theme, a `JMedia` list and iOS url and size; it has no logic.
 */
package com.oblalor.speedgcn.model.json;

import java.util.List;

public class JApp {
	public Long id;
	public String name;
	public String appPackageName;
	public String description;
	public String features;
	public String version;
	public String apk;
	public String thumbnail;
	public String icon;
	public Long icon_id;
	public String createdBy_nickName;
	public Long createdBy;
	public int totalDownload;	
	public String size;
	public Long categoryID;
	public String categoryName;
	public int status;
	public String theme;
	public List<JMedia> medias;
	public String iosUrl;
	public String iosSize;
}
