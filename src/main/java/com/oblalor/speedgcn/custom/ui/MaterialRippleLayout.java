package com.oblalor.speedgcn.custom.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * A FrameLayout around one row or button that answers touches with a material ripple: a
 * translucent circle grows from the finger over the content while it is pressed and fades out
 * once the finger lifts (or the touch is taken over, e.g. by list scrolling). Touches still reach
 * the child and this layout's own click listener as usual. setRippleBackground fills the area
 * under the child with a colour (for example a highlighted list row).
 */
public class MaterialRippleLayout extends FrameLayout {

	private static final int DEFAULT_RIPPLE_COLOR = Color.BLACK;
	private static final float DEFAULT_RIPPLE_ALPHA = 0.2f;
	private static final int GROW_DURATION = 400;
	private static final int FINISH_DURATION = 150;
	private static final int FADE_DURATION = 250;

	private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint backgroundPaint = new Paint();
	private int rippleBackground = Color.TRANSPARENT;

	private float touchX;
	private float touchY;
	private float radius;
	/** 1 while the ripple shows, falling to 0 as it fades. */
	private float rippleAlpha;
	private boolean touchCancelled;

	private ValueAnimator radiusAnimator;
	private ValueAnimator fadeAnimator;

	public MaterialRippleLayout(Context context) {
		super(context);
		init();
	}

	public MaterialRippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MaterialRippleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		ripplePaint.setColor(DEFAULT_RIPPLE_COLOR);
		backgroundPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * The colour drawn under the child; transparent by default.
	 */
	public void setRippleBackground(int color) {
		rippleBackground = color;
		backgroundPaint.setColor(color);
		invalidate();
	}

	/**
	 * Only notes where the finger is; the ripple itself follows the pressed state (setPressed),
	 * which this layout's own click handling sets, or a list sets on the row it presses.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchX = event.getX();
				touchY = event.getY();
				touchCancelled = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isInside(event.getX(), event.getY())) {
					touchCancelled = true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				touchCancelled = true;
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Pressing starts the ripple at the finger; releasing lets it cover the view and fade, or
	 * just fade when the touch was given up (finger slid off, list scrolled).
	 */
	@Override
	public void setPressed(boolean pressed) {
		boolean wasPressed = isPressed();
		super.setPressed(pressed);
		if (pressed && !wasPressed) {
			if (!isInside(touchX, touchY)) {
				touchX = getWidth() / 2f;
				touchY = getHeight() / 2f;
			}
			startRipple(touchX, touchY);
		} else if (!pressed && wasPressed) {
			if (touchCancelled) {
				fadeOut(0);
			} else {
				finishRipple();
			}
		}
	}

	private boolean isInside(float x, float y) {
		return x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight();
	}

	/** Distance from the touch point to the farthest corner, so the grown circle covers the view. */
	private float endRadius() {
		float dx = Math.max(touchX, getWidth() - touchX);
		float dy = Math.max(touchY, getHeight() - touchY);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private void startRipple(float x, float y) {
		cancelAnimators();
		touchX = x;
		touchY = y;
		radius = 0;
		rippleAlpha = 1f;
		radiusAnimator = makeRadiusAnimator(0, endRadius(), GROW_DURATION);
		radiusAnimator.start();
	}

	/** The finger lifted: the circle quickly covers the view, then fades. */
	private void finishRipple() {
		if (radiusAnimator != null) radiusAnimator.cancel();
		radiusAnimator = makeRadiusAnimator(radius, endRadius(), FINISH_DURATION);
		radiusAnimator.start();
		fadeOut(FINISH_DURATION);
	}

	private ValueAnimator makeRadiusAnimator(float from, float to, int duration) {
		ValueAnimator animator = ValueAnimator.ofFloat(from, to);
		animator.setDuration(duration);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				radius = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		return animator;
	}

	private void fadeOut(int delay) {
		if (fadeAnimator != null) fadeAnimator.cancel();
		fadeAnimator = ValueAnimator.ofFloat(rippleAlpha, 0f);
		fadeAnimator.setStartDelay(delay);
		fadeAnimator.setDuration(FADE_DURATION);
		fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				rippleAlpha = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		fadeAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (rippleAlpha <= 0f) {
					radius = 0;
					invalidate();
				}
			}
		});
		fadeAnimator.start();
	}

	private void cancelAnimators() {
		if (radiusAnimator != null) radiusAnimator.cancel();
		if (fadeAnimator != null) fadeAnimator.cancel();
	}

	@Override
	protected void onDetachedFromWindow() {
		cancelAnimators();
		radius = 0;
		rippleAlpha = 0;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (Color.alpha(rippleBackground) != 0) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The ripple goes over the child.
		if (radius > 0 && rippleAlpha > 0) {
			ripplePaint.setAlpha((int) (255 * DEFAULT_RIPPLE_ALPHA * rippleAlpha));
			canvas.save();
			canvas.clipRect(0, 0, getWidth(), getHeight());
			canvas.drawCircle(touchX, touchY, radius, ripplePaint);
			canvas.restore();
		}
	}
}
