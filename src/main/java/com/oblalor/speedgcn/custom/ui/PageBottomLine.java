package com.oblalor.speedgcn.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.oblalor.speedgcn.view.model.MyCallBack;

/**
 * The line at the bottom of a page header. After each layout that moves it, it tells its callback
 * its top edge in the parent, so the screen can stretch the cover picture down to it.
 */
public class PageBottomLine extends View {

	private MyCallBack callBack;
	private int lastReportedTop = -1;

	public PageBottomLine(Context context) {
		super(context);
	}

	public PageBottomLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageBottomLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The callback hears the current top at once if the line is already laid out, then each time
	 * it changes.
	 */
	public void setCallBack(MyCallBack callBack) {
		this.callBack = callBack;
		lastReportedTop = -1;
		if (callBack != null && getWidth() > 0) {
			report();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (callBack != null && top != lastReportedTop) {
			report();
		}
	}

	private void report() {
		lastReportedTop = getTop();
		callBack.onSuccess(lastReportedTop);
	}
}
