package com.oblalor.speedgcn.view.radar.flingswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A deck of cards built from the adapter's first items: item 0 lies on top, the next few are
 * stacked below it. The top card can be dragged; let go past a quarter of the view's width it
 * flies out to that side, otherwise it springs back. When it has left, the listener is told to
 * drop the first item of its data (removeFirstObjectInAdapter) and which side it left by; the deck
 * is then rebuilt from the adapter. A tap on the top card is reported as an item click.
 * getTopCardListener().selectLeft()/selectRight() throw the top card out without a drag.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

    /** Cards drawn at once. */
    private int maxVisible = 4;
    /** When the adapter holds this many items or fewer, the listener hears onAdapterAboutToEmpty. */
    private int minAdapterStack = 6;
    /** Tilt of the top card when dragged a full width. */
    private float rotationDegrees = 15f;

    private Adapter mAdapter;
    private DataSetObserver mDataSetObserver;
    private onFlingListener mFlingListener;
    private OnItemClickListener mOnItemClickListener;

    private View mActiveCard;
    private FlingCardListener flingCardListener;
    /** True while a layout pass is adding views; stops requestLayout from looping. */
    private boolean mInLayout = false;

    public SwipeFlingAdapterView(Context context) {
        super(context);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxVisible(int maxVisible) {
        this.maxVisible = maxVisible;
    }

    public void setMinStackInAdapter(int minAdapterStack) {
        this.minAdapterStack = minAdapterStack;
    }

    public void setFlingListener(onFlingListener onFlingListener) {
        this.mFlingListener = onFlingListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * The listener driving the top card; null while the deck is empty.
     */
    public FlingCardListener getTopCardListener() {
        if (flingCardListener == null) {
            // The deck may not have been laid out yet; build it now so a button press works.
            layoutCards();
        }
        return flingCardListener;
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mDataSetObserver = null;
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    requestLayout();
                }

                @Override
                public void onInvalidated() {
                    requestLayout();
                }
            };
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        mActiveCard = null;
        flingCardListener = null;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return mActiveCard;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void requestLayout() {
        if (!mInLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutCards();
    }

    /**
     * Rebuilds the deck from the adapter. A card that is being dragged or flying out is left alone
     * so the gesture is not cut short; the deck is rebuilt once it has gone.
     */
    private void layoutCards() {
        if (mAdapter == null) {
            return;
        }
        if (flingCardListener != null && flingCardListener.isTouching()) {
            return;
        }
        mInLayout = true;
        int adapterCount = mAdapter.getCount();
        removeAllViewsInLayout();
        mActiveCard = null;
        flingCardListener = null;
        if (adapterCount > 0) {
            int shown = Math.min(adapterCount, maxVisible);
            // Added bottom first, so item 0 is drawn last, on top.
            for (int position = shown - 1; position >= 0; position--) {
                View card = mAdapter.getView(position, null, this);
                if (card.getVisibility() != GONE) {
                    addCard(card);
                }
                if (position == 0) {
                    mActiveCard = card;
                }
            }
            if (mActiveCard != null) {
                flingCardListener = new FlingCardListener(this, mActiveCard, mAdapter.getItem(0));
                mActiveCard.setOnTouchListener(flingCardListener);
            }
        }
        mInLayout = false;
        if (mFlingListener != null && adapterCount <= minAdapterStack) {
            mFlingListener.onAdapterAboutToEmpty(adapterCount);
        }
    }

    private void addCard(View child) {
        FrameLayout.LayoutParams lp;
        if (child.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            lp = (FrameLayout.LayoutParams) child.getLayoutParams();
        } else if (child.getLayoutParams() instanceof MarginLayoutParams) {
            lp = new FrameLayout.LayoutParams((MarginLayoutParams) child.getLayoutParams());
        } else if (child.getLayoutParams() != null) {
            lp = new FrameLayout.LayoutParams(child.getLayoutParams());
        } else {
            lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(child, -1, lp, true);

        int widthSpec = getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        int heightSpec = getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
        child.measure(widthSpec, heightSpec);

        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        int gravity = lp.gravity == -1 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : lp.gravity;
        int childLeft;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                childLeft = getPaddingLeft() + lp.leftMargin;
                break;
            case Gravity.RIGHT:
                childLeft = getWidth() - getPaddingRight() - w - lp.rightMargin;
                break;
            default:
                childLeft = (getWidth() + getPaddingLeft() - getPaddingRight() - w) / 2
                        + lp.leftMargin - lp.rightMargin;
                break;
        }
        int childTop;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                childTop = (getHeight() + getPaddingTop() - getPaddingBottom() - h) / 2
                        + lp.topMargin - lp.bottomMargin;
                break;
            case Gravity.BOTTOM:
                childTop = getHeight() - getPaddingBottom() - h - lp.bottomMargin;
                break;
            default:
                childTop = getPaddingTop() + lp.topMargin;
                break;
        }
        child.layout(childLeft, childTop, childLeft + w, childTop + h);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof FrameLayout.LayoutParams;
    }

    /** Called by the top card's listener once it has flown out. */
    void onCardExited(boolean toLeft, Object dataObject) {
        mActiveCard = null;
        flingCardListener = null;
        if (mFlingListener != null) {
            mFlingListener.removeFirstObjectInAdapter();
            if (toLeft) {
                mFlingListener.onLeftCardExit(dataObject);
            } else {
                mFlingListener.onRightCardExit(dataObject);
            }
        }
        requestLayout();
    }

    void onCardClicked(Object dataObject) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClicked(0, dataObject);
        }
    }

    void onCardScroll(float scrollProgressPercent) {
        if (mFlingListener != null) {
            mFlingListener.onScroll(scrollProgressPercent);
        }
    }

    float getRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * What the screen hears about the deck.
     */
    public interface onFlingListener {
        /** The top card has left: drop item 0 of the data and notify the adapter. */
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        /** The adapter holds few items; a screen may load more. */
        void onAdapterAboutToEmpty(int itemsInAdapter);

        /** Drag progress of the top card: -1 fully left, 0 centred, 1 fully right. */
        void onScroll(float scrollProgressPercent);
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }
}
