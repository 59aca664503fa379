package com.oblalor.speedgcn.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that never grows wider than the width given to setMaxWidth (chat bubbles).
 * 0, the default, means no bound. The minimum width comes from View.setMinimumWidth as usual.
 */
public class BoundedRelativeLayout extends RelativeLayout {

	private int maxWidth;

	public BoundedRelativeLayout(Context context) {
		super(context);
	}

	public BoundedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BoundedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxWidth > 0) {
			int size = MeasureSpec.getSize(widthMeasureSpec);
			int mode = MeasureSpec.getMode(widthMeasureSpec);
			// For example, a 1080 spec with a bound of 720 becomes at most 720.
			if (mode == MeasureSpec.UNSPECIFIED) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
			} else if (size > maxWidth) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
