/* Stand-in for ozodrukh's CircularReveal SupportAnimator (not the real library): a circular reveal of a view, handed on to
 * android.view.ViewAnimationUtils.createCircularReveal when it starts. Interpolator, duration and listeners carry over to
 * reverse(). Where no reveal can run (before API 21, or the view is not attached) the listeners hear start and end at once. */
package io.codetail.animation;

import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class SupportAnimator {

	public interface AnimatorListener {
		void onAnimationStart();

		void onAnimationEnd();

		void onAnimationCancel();

		void onAnimationRepeat();
	}

	private final View target;
	private final int centerX, centerY;
	private final float startRadius, endRadius;
	private Interpolator interpolator;
	private long duration = -1;
	private final List<AnimatorListener> listeners = new ArrayList<AnimatorListener>();
	private Animator animator;

	SupportAnimator(View target, int centerX, int centerY, float startRadius, float endRadius) {
		this.target = target;
		this.centerX = centerX;
		this.centerY = centerY;
		this.startRadius = startRadius;
		this.endRadius = endRadius;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void addListener(AnimatorListener listener) {
		if (listener != null)
			listeners.add(listener);
	}

	public boolean isRunning() {
		return animator != null && animator.isRunning();
	}

	/** The same reveal run backwards (end radius to start radius), with this one's interpolator, duration and listeners. */
	public SupportAnimator reverse() {
		SupportAnimator reverse = new SupportAnimator(target, centerX, centerY, endRadius, startRadius);
		reverse.interpolator = interpolator;
		reverse.duration = duration;
		reverse.listeners.addAll(listeners);
		return reverse;
	}

	public void start() {
		if (Build.VERSION.SDK_INT < 21 || target == null || !target.isAttachedToWindow()) {
			for (AnimatorListener l : new ArrayList<AnimatorListener>(listeners))
				l.onAnimationStart();
			for (AnimatorListener l : new ArrayList<AnimatorListener>(listeners))
				l.onAnimationEnd();
			return;
		}
		animator = android.view.ViewAnimationUtils.createCircularReveal(target, centerX, centerY, startRadius, endRadius);
		if (interpolator != null)
			animator.setInterpolator(interpolator);
		if (duration >= 0)
			animator.setDuration(duration);
		final List<AnimatorListener> snapshot = new ArrayList<AnimatorListener>(listeners);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				for (AnimatorListener l : snapshot)
					l.onAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				for (AnimatorListener l : snapshot)
					l.onAnimationEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				for (AnimatorListener l : snapshot)
					l.onAnimationCancel();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				for (AnimatorListener l : snapshot)
					l.onAnimationRepeat();
			}
		});
		animator.start();
	}

	public void cancel() {
		if (animator != null)
			animator.cancel();
	}
}
