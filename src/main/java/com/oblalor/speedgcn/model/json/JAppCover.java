/*
 * Narrower app record than `JApp`, lacking icon_id, medias, status, theme and iOS fields. The
 * one-argument constructor sets only `id`, leaving every other field null or 0.
 */
package com.oblalor.speedgcn.model.json;

public class JAppCover {
	public Long id;
	public String name;	
	public String appPackageName;
	public String description;
	public String features;
	public String version;
	public String apk;
	public String thumbnail;
	public String icon;
	public String createdBy_nickName;
	public Long createdBy;
	public int totalDownload;	
	public String size;
	public Long categoryID;
	public String categoryName;
	
	public JAppCover() {
	}
	
	public JAppCover(Long id) {
		this.id = id;
	}
	
}
