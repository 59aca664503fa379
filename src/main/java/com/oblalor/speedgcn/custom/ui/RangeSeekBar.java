package com.oblalor.speedgcn.custom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

/**
 * A seek bar with two thumbs that pick a sub-range [selected min, selected max] of an absolute
 * range (the video trimmer picks the part of a video to keep, in seconds). The values are of the
 * number type given to setRangeValues (Double when nothing is set; the range is then 0 to 100).
 * <ul>
 * <li>setDurationValue bounds the length of the selection: dragging one thumb further away drags
 * the other one along.</li>
 * <li>setNormalizedProgressValue (0 to 1) draws a playback marker inside the selection.</li>
 * <li>setMinLabel / setMaxLabel are drawn under the two ends of the bar.</li>
 * </ul>
 * The listener hears the new values when the finger lifts from a thumb.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private enum Thumb { MIN, MAX }

	private T absoluteMinValue;
	private T absoluteMaxValue;
	private NumberType numberType;
	private double absoluteMinValuePrim;
	private double absoluteMaxValuePrim;

	/** Selection as fractions 0..1 of the absolute range. */
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	/** Playback position as a fraction 0..1 of the selection; negative hides the marker. */
	private double normalizedProgressValue = -1d;
	/** Longest allowed selection, in value units; 0 or less means no bound. */
	private double durationValue = 0d;

	private String minLabel;
	private String maxLabel;

	private OnRangeSeekBarChangeListener<T> listener;
	private Thumb pressedThumb = null;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float thumbRadius;
	private final float lineHeight;
	private final float padding;
	private final float textSize;
	private final float textGap;

	private static final int COLOR_LINE = Color.GRAY;
	private static final int COLOR_SELECTED = 0xFF33B5E5;
	private static final int COLOR_THUMB = Color.WHITE;
	private static final int COLOR_PROGRESS = Color.WHITE;
	private static final int COLOR_TEXT = Color.WHITE;

	public RangeSeekBar(Context context) {
		this(context, null);
	}

	public RangeSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("unchecked")
	public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		thumbRadius = dp(12);
		lineHeight = dp(4);
		padding = thumbRadius + dp(4);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		textGap = dp(4);
		textPaint.setTextSize(textSize);
		textPaint.setColor(COLOR_TEXT);
		setRangeValues((T) Double.valueOf(0d), (T) Double.valueOf(100d));
		setFocusable(true);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Sets the absolute range; the selection is kept as the same fractions of the new range.
	 */
	public void setRangeValues(T minValue, T maxValue) {
		absoluteMinValue = minValue;
		absoluteMaxValue = maxValue;
		absoluteMinValuePrim = minValue.doubleValue();
		absoluteMaxValuePrim = maxValue.doubleValue();
		numberType = NumberType.fromNumber(minValue);
		applyDurationBound(null);
		invalidate();
	}

	/**
	 * The longest selection allowed, in value units (seconds for the trimmer). The current
	 * selection is shortened to it from the max end if needed.
	 */
	public void setDurationValue(double durationValue) {
		this.durationValue = durationValue;
		applyDurationBound(Thumb.MIN);
		invalidate();
	}

	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMinValue);
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMaxValue);
	}

	/**
	 * Moves the min thumb to value, clamped to the range and to the max thumb.
	 */
	public void setSelectedMinValue(T value) {
		if (absoluteMaxValuePrim - absoluteMinValuePrim == 0) {
			normalizedMinValue = 0d;
		} else {
			normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(valueToNormalized(value), normalizedMaxValue)));
		}
		applyDurationBound(Thumb.MIN);
		invalidate();
	}

	/**
	 * Moves the max thumb to value, clamped to the range and to the min thumb.
	 */
	public void setSelectedMaxValue(T value) {
		if (absoluteMaxValuePrim - absoluteMinValuePrim == 0) {
			normalizedMaxValue = 1d;
		} else {
			normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue)));
		}
		applyDurationBound(Thumb.MAX);
		invalidate();
	}

	/**
	 * Where playback is inside the selection: 0 at the min thumb, 1 at the max thumb. A negative
	 * value hides the marker.
	 */
	public void setNormalizedProgressValue(double value) {
		normalizedProgressValue = value < 0 ? -1d : Math.min(1d, value);
		invalidate();
	}

	public void setMinLabel(String minLabel) {
		this.minLabel = minLabel;
		invalidate();
	}

	public void setMaxLabel(String maxLabel) {
		this.maxLabel = maxLabel;
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Keeps the selection no longer than durationValue. The thumb named by kept stays where it is
	 * and the other one follows it; with null the min thumb stays.
	 */
	private void applyDurationBound(Thumb kept) {
		double range = absoluteMaxValuePrim - absoluteMinValuePrim;
		if (durationValue <= 0 || range <= 0) return;
		double maxSpan = durationValue / range;
		if (normalizedMaxValue - normalizedMinValue <= maxSpan) return;
		if (kept == Thumb.MAX) {
			normalizedMinValue = Math.max(0d, normalizedMaxValue - maxSpan);
		} else {
			normalizedMaxValue = Math.min(1d, normalizedMinValue + maxSpan);
		}
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		double v = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
		// Rounded to 2 decimals so 0.1 + 0.2 style noise does not reach the caller.
		return (T) numberType.toNumber(Math.round(v * 100) / 100d);
	}

	private double valueToNormalized(T value) {
		if (absoluteMaxValuePrim - absoluteMinValuePrim == 0) return 0d;
		return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
	}

	private float normalizedToScreen(double normalized) {
		return (float) (padding + normalized * (getWidth() - 2 * padding));
	}

	private double screenToNormalized(float screenX) {
		int width = getWidth();
		if (width <= 2 * padding) return 0d;
		double result = (screenX - padding) / (width - 2 * padding);
		return Math.min(1d, Math.max(0d, result));
	}

	private float barCenterY() {
		return padding;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 200;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = (int) (2 * padding + textGap + textSize + dp(2));
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
				height = MeasureSpec.getSize(heightMeasureSpec);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = barCenterY();
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);

		// Whole range.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(COLOR_LINE);
		rect.set(padding, cy - lineHeight / 2, getWidth() - padding, cy + lineHeight / 2);
		canvas.drawRect(rect, paint);

		// Selection.
		paint.setColor(COLOR_SELECTED);
		rect.set(minX, cy - lineHeight / 2, maxX, cy + lineHeight / 2);
		canvas.drawRect(rect, paint);

		// Playback marker.
		if (normalizedProgressValue >= 0) {
			float px = (float) (minX + normalizedProgressValue * (maxX - minX));
			paint.setColor(COLOR_PROGRESS);
			canvas.drawRect(px - dp(1), cy - thumbRadius, px + dp(1), cy + thumbRadius, paint);
		}

		drawThumb(canvas, minX, cy, pressedThumb == Thumb.MIN);
		drawThumb(canvas, maxX, cy, pressedThumb == Thumb.MAX);

		float textY = cy + thumbRadius + textGap + textSize;
		if (minLabel != null) {
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(minLabel, padding - thumbRadius, textY, textPaint);
		}
		if (maxLabel != null) {
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(maxLabel, getWidth() - padding + thumbRadius, textY, textPaint);
		}
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(COLOR_THUMB);
		canvas.drawCircle(x, y, pressed ? thumbRadius : thumbRadius * 0.85f, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(2));
		paint.setColor(COLOR_SELECTED);
		canvas.drawCircle(x, y, pressed ? thumbRadius : thumbRadius * 0.85f, paint);
		paint.setStyle(Paint.Style.FILL);
	}

	/** The thumb under x, the nearer one when both are; null if none. */
	private Thumb evalPressedThumb(float touchX) {
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);
		boolean minPressed = Math.abs(touchX - minX) <= thumbRadius * 1.5f;
		boolean maxPressed = Math.abs(touchX - maxX) <= thumbRadius * 1.5f;
		if (minPressed && maxPressed) {
			// Stacked thumbs: right of them drags max, left drags min.
			return touchX > maxX ? Thumb.MAX : (touchX < minX ? Thumb.MIN
					: (normalizedMinValue >= 1d ? Thumb.MIN : Thumb.MAX));
		}
		if (minPressed) return Thumb.MIN;
		if (maxPressed) return Thumb.MAX;
		return null;
	}

	private void trackTouch(float x) {
		double normalized = screenToNormalized(x);
		if (pressedThumb == Thumb.MIN) {
			normalizedMinValue = Math.min(normalized, normalizedMaxValue);
			applyDurationBound(Thumb.MIN);
		} else if (pressedThumb == Thumb.MAX) {
			normalizedMaxValue = Math.max(normalized, normalizedMinValue);
			applyDurationBound(Thumb.MAX);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pressedThumb = evalPressedThumb(event.getX());
				if (pressedThumb == null) return super.onTouchEvent(event);
				setPressed(true);
				if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
				trackTouch(event.getX());
				return true;
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb != null) {
					trackTouch(event.getX());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (pressedThumb != null) {
					trackTouch(event.getX());
					pressedThumb = null;
					setPressed(false);
					invalidate();
					if (listener != null) {
						listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (pressedThumb != null) {
					pressedThumb = null;
					setPressed(false);
					invalidate();
					return true;
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The number class of the range values, to hand values back in the caller's type.
	 */
	private enum NumberType {
		LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

		static <E extends Number> NumberType fromNumber(E value) {
			if (value instanceof Long) return LONG;
			if (value instanceof Double) return DOUBLE;
			if (value instanceof Integer) return INTEGER;
			if (value instanceof Float) return FLOAT;
			if (value instanceof Short) return SHORT;
			if (value instanceof Byte) return BYTE;
			if (value instanceof BigDecimal) return BIG_DECIMAL;
			throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
		}

		Number toNumber(double value) {
			switch (this) {
				case LONG: return Long.valueOf((long) value);
				case INTEGER: return Integer.valueOf((int) value);
				case FLOAT: return Float.valueOf((float) value);
				case SHORT: return Short.valueOf((short) value);
				case BYTE: return Byte.valueOf((byte) value);
				case BIG_DECIMAL: return BigDecimal.valueOf(value);
				default: return Double.valueOf(value);
			}
		}
	}
}
