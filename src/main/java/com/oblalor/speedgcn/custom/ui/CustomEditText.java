package com.oblalor.speedgcn.custom.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * The chat input field. Its right-hand compound drawable (drawableRight in the layout: the
 * emoticon icon) acts as a button: a tap that starts and ends on it goes to the listener set with
 * setOnCustomClick, and does not move the cursor or open the keyboard. Taps anywhere else edit the
 * text as usual.
 */
public class CustomEditText extends EditText {

	private CustomEditTextOnClickListener onCustomClickListener;
	private boolean pressedOnDrawable;

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnCustomClick(CustomEditTextOnClickListener listener) {
		this.onCustomClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (onCustomClickListener != null) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					pressedOnDrawable = isOnRightDrawable(event);
					if (pressedOnDrawable) return true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (pressedOnDrawable) return true;
					break;
				case MotionEvent.ACTION_UP:
					if (pressedOnDrawable) {
						pressedOnDrawable = false;
						if (isOnRightDrawable(event)) {
							onCustomClickListener.onCustomClickListerner();
						}
						return true;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (pressedOnDrawable) {
						pressedOnDrawable = false;
						return true;
					}
					break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * True when the touch is within the right drawable's column: from the drawable's left edge
	 * (less the drawable padding, for an easier target) to the view's right edge, over the full
	 * height.
	 */
	private boolean isOnRightDrawable(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (right == null) return false;
		int drawableLeft = getWidth() - getPaddingRight() - right.getBounds().width() - getCompoundDrawablePadding();
		return event.getX() >= drawableLeft && event.getX() <= getWidth()
				&& event.getY() >= 0 && event.getY() <= getHeight();
	}
}
