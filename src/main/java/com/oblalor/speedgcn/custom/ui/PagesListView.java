/*
 * ListView that passes each vertical scroll offset to a custom scroll listener. It also carries a
 * sticky-bar flag, true by default, for callers to set and read.
 */
package com.oblalor.speedgcn.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.oblalor.speedgcn.view.page.MyOnScrollListener;

public class PagesListView extends ListView{
	
	MyOnScrollListener onScrollListener;
	boolean stickyBar = true;
	
	public PagesListView(Context context) {
		super(context);
	}
	public PagesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PagesListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * This overload takes MyOnScrollListener, so it sits beside ListView's own setOnScrollListener
	 * rather than replacing it.
	 */
	public void setOnScrollListener(MyOnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// If no listener is set, the null call throws and the exception is swallowed, as is any
		// exception thrown by the listener. The super call still runs either way.
		try {
	        onScrollListener.onScroll(t);
		} catch(Exception e) {
			
		}
        super.onScrollChanged(l, t, oldl, oldt);
	}
	public void setStickyBar(boolean stickyBar) {
		this.stickyBar = stickyBar;
	}
	public boolean getStickyBar() {
		return stickyBar;
	}
	
}
