/*
 * Slides a view vertically by its own height over 400 ms, either in or out, at the top or the
 * bottom edge. Each method stores its animation in the shared static slide. The shared
 * isSlideAniEnd flag turns false when an animation starts and true when it ends, so callers can
 * tell whether a slide is running. An optional MyAction receives onSuccess once the animation
 * ends; the one-argument forms pass no callback.
 */
package com.oblalor.speedgcn.model;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHandle {
	public static Animation	slide;
	public static boolean	isSlideAniEnd	= true;

	public static void topViewGone(final View view) {
		topViewGone(view, null);
	}

	public static void topViewVisible(final View view) {
		topViewVisible(view, null);
	}

	public static void bottomViewGone(final View view) {
		bottomViewGone(view, null);
	}

	public static void bottomViewVisible(final View view) {
		bottomViewVisible(view, null);
	}

	public static void topViewGone(final View view, final MyAction action) {
		// Set to true before starting, so the flag reads true until the animation actually begins.
		isSlideAniEnd = true;
		slide = null;
		// Type 1 is Animation.RELATIVE_TO_SELF, so the Y values are multiples of the view's own
		// height; going from 0 to -1 moves the view up by its full height.
		slide = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, -1.0f);
		slide.setDuration(400);
		view.startAnimation(slide);

		// The view must be visible for the slide-out to be drawn; it is hidden only in
		// onAnimationEnd.
		view.setVisibility(View.VISIBLE);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isSlideAniEnd = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A TranslateAnimation does not move the view's layout position, so without this
				// the view would reappear in place once the animation finishes.
				view.setVisibility(View.GONE);
				isSlideAniEnd = true;
				if (action != null)
					action.onSuccess();
			}
		});
	}

	public static void topViewVisible(final View view, final MyAction action) {
		isSlideAniEnd = true;
		slide = null;
		// Going from -1 to 0 starts the view one height above its place and slides it down into
		// position.
		slide = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, -1.0f, 1, 0.0f);
		slide.setDuration(400);
		view.startAnimation(slide);

		view.setVisibility(View.VISIBLE);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isSlideAniEnd = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation leaves the view visible at its laid-out position.
				view.clearAnimation();
				isSlideAniEnd = true;
				if (action != null)
					action.onSuccess();
			}
		});
	}

	public static void bottomViewGone(final View view, final MyAction action) {
		isSlideAniEnd = true;
		slide = null;
		// Going from 0 to 1 slides the view down by its own height before it is hidden.
		slide = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, 1.0f);
		slide.setDuration(400);
		view.startAnimation(slide);

		view.setVisibility(View.VISIBLE);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isSlideAniEnd = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				isSlideAniEnd = true;
				if (action != null)
					action.onSuccess();
			}
		});
	}

	public static void bottomViewVisible(final View view, final MyAction action) {
		isSlideAniEnd = true;
		slide = null;
		// Going from 1 to 0 starts the view one height below its place and slides it up into
		// position.
		slide = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f);
		slide.setDuration(400);
		view.startAnimation(slide);

		view.setVisibility(View.VISIBLE);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isSlideAniEnd = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				isSlideAniEnd = true;
				if (action != null)
					action.onSuccess();
			}
		});
	}
}
