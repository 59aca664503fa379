/* Stand-in for TouchGallery's TouchImageView (not the real library): an ImageView that fits its image in the view and
 * zooms it with a Matrix: pinch to zoom (1x to 4x), double tap to toggle 2.5x at the tapped point, drag to pan while zoomed.
 * While zoomed it reports that it can scroll horizontally, so a ViewPager lets it pan until it reaches an edge. */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2.5f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = next / scale;
				scale = next;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					resetZoom();
				} else {
					scale = DOUBLE_TAP_SCALE;
					zoomMatrix.reset();
					zoomMatrix.postScale(scale, scale, e.getX(), e.getY());
					apply();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!isZoomed())
					return false;
				zoomMatrix.postTranslate(-distanceX, -distanceY);
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// The zoom needs the matrix; other scale types (e.g. from a layout) are not applied.
	}

	public boolean isZoomed() {
		return scale > 1.01f;
	}

	public void resetZoom() {
		scale = 1f;
		zoomMatrix.reset();
		apply();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		scale = 1f;
		if (zoomMatrix != null) {
			zoomMatrix.reset();
			fit();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Base matrix: the image centred and fitted inside the view. */
	private void fit() {
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		baseMatrix.reset();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private RectF imageRect(Matrix m) {
		Drawable d = getDrawable();
		if (d == null)
			return null;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(r);
		return r;
	}

	/** Keeps the zoomed image covering the view where it can, centred where it is smaller. */
	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		RectF r = imageRect(drawMatrix);
		if (r != null) {
			float vw = getWidth() - getPaddingLeft() - getPaddingRight();
			float vh = getHeight() - getPaddingTop() - getPaddingBottom();
			float dx = 0, dy = 0;
			if (r.width() <= vw)
				dx = (vw - r.width()) / 2 - r.left;
			else if (r.left > 0)
				dx = -r.left;
			else if (r.right < vw)
				dx = vw - r.right;
			if (r.height() <= vh)
				dy = (vh - r.height()) / 2 - r.top;
			else if (r.top > 0)
				dy = -r.top;
			else if (r.bottom < vh)
				dy = vh - r.bottom;
			zoomMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(drawMatrix);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (!isZoomed())
			return false;
		RectF r = imageRect(drawMatrix);
		if (r == null)
			return false;
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		return direction < 0 ? r.left < -0.5f : r.right > vw + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (isZoomed() && getParent() != null && event.getPointerCount() > 1)
			getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}
}
