/* Stand-in for ozodrukh's CircularReveal ViewAnimationUtils (not the real library): builds a SupportAnimator that hands on to android.view.ViewAnimationUtils. */
package io.codetail.animation;

import android.view.View;

public final class ViewAnimationUtils {
	private ViewAnimationUtils() {
	}

	public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
		return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
	}
}
