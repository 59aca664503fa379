/*
 * Holds a single JPages value behind a getter and setter.
 */
package com.oblalor.speedgcn.model.page;

import com.oblalor.speedgcn.model.json.JPages;

public class JoinedLikedListDetailInfo {

	private JPages pages;

	public JPages getPages() {
		return pages;
	}

	public void setPages(JPages pages) {
		this.pages = pages;
	}

}
