/* Stand-in for askerov's DynamicGrid DynamicGridView (not the real library): a GridView with an edit mode. startEditMode(position)
 * (the callers start it from a long press) picks that cell up; while the finger moves, crossing another cell moves the
 * picked item there through the BaseDynamicGridAdapter; lifting the finger tells the OnDropListener. The picked cell is
 * drawn half transparent. */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {

	public interface OnDropListener {
		void onActionDrop();
	}

	public interface OnEditModeChangeListener {
		void onEditModeChanged(boolean inEditMode);
	}

	private boolean mIsEditMode;
	private int mDragPosition = INVALID_POSITION;
	private OnDropListener mDropListener;
	private OnEditModeChangeListener mEditModeChangeListener;

	public DynamicGridView(Context context) {
		super(context);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnDropListener(OnDropListener dropListener) {
		mDropListener = dropListener;
	}

	public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
		mEditModeChangeListener = listener;
	}

	public boolean isEditMode() {
		return mIsEditMode;
	}

	public void startEditMode() {
		startEditMode(INVALID_POSITION);
	}

	/** Enters edit mode and picks up the cell at position for dragging (when it is a valid, reorderable cell). */
	public void startEditMode(int position) {
		if (!mIsEditMode) {
			mIsEditMode = true;
			if (mEditModeChangeListener != null)
				mEditModeChangeListener.onEditModeChanged(true);
		}
		BaseDynamicGridAdapter adapter = dynamicAdapter();
		if (adapter != null && position >= 0 && position < adapter.getCount() && adapter.canReorder(position)) {
			mDragPosition = position;
			requestDisallowInterceptTouchEvent(true);
		}
		markDragged();
	}

	public void stopEditMode() {
		mDragPosition = INVALID_POSITION;
		if (mIsEditMode) {
			mIsEditMode = false;
			if (mEditModeChangeListener != null)
				mEditModeChangeListener.onEditModeChanged(false);
		}
		markDragged();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mDragPosition = INVALID_POSITION;
		super.setAdapter(adapter);
	}

	private BaseDynamicGridAdapter dynamicAdapter() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof BaseDynamicGridAdapter ? (BaseDynamicGridAdapter) adapter : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mIsEditMode && mDragPosition != INVALID_POSITION)
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsEditMode || mDragPosition == INVALID_POSITION)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE: {
				int target = pointToPosition((int) ev.getX(), (int) ev.getY());
				BaseDynamicGridAdapter adapter = dynamicAdapter();
				if (adapter != null && target != INVALID_POSITION && target != mDragPosition && adapter.canReorder(target)) {
					adapter.reorderItems(mDragPosition, target);
					mDragPosition = target;
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The long press that started the drag leaves the grid's own pressed state behind; let it finish too.
				MotionEvent cancel = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL,
						ev.getX(), ev.getY(), 0);
				super.onTouchEvent(cancel);
				cancel.recycle();
				mDragPosition = INVALID_POSITION;
				markDragged();
				requestDisallowInterceptTouchEvent(false);
				if (mDropListener != null)
					mDropListener.onActionDrop();
				return true;
		}
		return true;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		markDragged();
	}

	private void markDragged() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setAlpha(mIsEditMode && first + i == mDragPosition ? 0.5f : 1f);
		}
	}
}
