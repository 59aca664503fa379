/* Stand-in for TouchGallery's GalleryViewPager (not the real library): a ViewPager over TouchImageViews. It does not take a
 * gesture from the current page while its image is zoomed and can still pan that way, or while it is being pinched. */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ru.truba.touchgallery.TouchView.TouchImageView;

public class GalleryViewPager extends ViewPager {
	/** The image of the page shown now, set by UrlPagerAdapter. */
	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mCurrentView != null && mCurrentView.isZoomed() && event.getPointerCount() > 1)
			return false;
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			// A pointer index that went away during a pinch.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
