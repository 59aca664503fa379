package com.oblalor.speedgcn.custom.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A GridView that, like ListView, can show header views above the items and footer views below
 * them, each spanning the full width of the grid.
 * <p>
 * Each header or footer takes one whole row of the grid: its first cell holds the view, drawn as
 * wide as the grid, and the other cells of the row are empty. The last row of items is padded
 * with empty cells so footers start on a row of their own. Positions given to the item listeners
 * count these cells: with 2 columns and one header the first item is at position 2. Headers and
 * footers can be added and removed before or after setAdapter; adding a view that is already a
 * header (or footer) throws IllegalStateException.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final ArrayList<View> headerViews = new ArrayList<View>();
	private final ArrayList<View> footerViews = new ArrayList<View>();
	private HeaderFooterAdapter wrapper;
	private int lastNumColumns = -1;
	/** The position each non-filler cell view was last handed out for. */
	private final WeakHashMap<View, Integer> cellPositions = new WeakHashMap<View, Integer>();

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View v) {
		if (headerViews.contains(v) || footerViews.contains(v)) {
			throw new IllegalStateException("The view is already a header or footer of this grid.");
		}
		headerViews.add(v);
		changed();
	}

	public void addFooterView(View v) {
		if (headerViews.contains(v) || footerViews.contains(v)) {
			throw new IllegalStateException("The view is already a header or footer of this grid.");
		}
		footerViews.add(v);
		changed();
	}

	/** Returns whether v was a header. */
	public boolean removeHeaderView(View v) {
		boolean removed = headerViews.remove(v);
		if (removed) changed();
		return removed;
	}

	/** Returns whether v was a footer. */
	public boolean removeFooterView(View v) {
		boolean removed = footerViews.remove(v);
		if (removed) changed();
		return removed;
	}

	public int getHeaderViewCount() {
		return headerViews.size();
	}

	public int getFooterViewCount() {
		return footerViews.size();
	}

	/**
	 * True when at least one header is added and shown (not GONE).
	 */
	public boolean isHeaderViewVisible() {
		for (View header : headerViews) {
			if (header.getVisibility() != GONE) return true;
		}
		return false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (wrapper != null) wrapper.release();
		wrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
		super.setAdapter(wrapper);
	}

	/** The caller's adapter, without the header and footer cells. */
	public ListAdapter getWrappedAdapter() {
		return wrapper == null ? null : wrapper.wrapped;
	}

	private void changed() {
		if (wrapper != null) wrapper.notifyDataSetChanged();
	}

	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With auto_fit the column count is only known after measuring; the cells are laid out
		// again when it changes.
		int n = getNumColumns();
		if (n > 0 && n != lastNumColumns) {
			lastNumColumns = n;
			if (wrapper != null) {
				wrapper.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Holds a header or footer view and measures itself as wide as the grid's content, so the view
	 * spans the row although it sits in the first cell.
	 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int fullWidth = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
					- GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			if (fullWidth > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(fullWidth, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * An empty, untouchable cell as tall as the tallest other cell of its row, so the row keeps
	 * the height of its header, footer or items.
	 */
	private class FillerView extends View {
		int position;

		FillerView(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int rowStart = position - position % columns();
			int height = 0;
			// The row's other cells are made, added and measured before this one.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child instanceof FillerView) continue;
				Integer childPosition = cellPositions.get(child);
				if (childPosition != null && childPosition >= rowStart && childPosition < rowStart + columns()) {
					height = Math.max(height, child.getMeasuredHeight());
				}
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	private class HeaderFooterAdapter extends BaseAdapter {
		final ListAdapter wrapped;
		private final ArrayList<FullWidthLayout> headerHolders = new ArrayList<FullWidthLayout>();
		private final ArrayList<FullWidthLayout> footerHolders = new ArrayList<FullWidthLayout>();
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderFooterAdapter(ListAdapter wrapped) {
			this.wrapped = wrapped;
			wrapped.registerDataSetObserver(observer);
		}

		void release() {
			wrapped.unregisterDataSetObserver(observer);
		}

		private int headerCells() {
			return headerViews.size() * columns();
		}

		/** Item cells, the last row padded with empty cells. */
		private int itemCells() {
			int n = wrapped.getCount();
			int c = columns();
			return n % c == 0 ? n : n + (c - n % c);
		}

		@Override
		public int getCount() {
			return headerCells() + itemCells() + footerViews.size() * columns();
		}

		/** -1 for a header/footer view cell, -2 for a filler, else the wrapped position. */
		private int wrappedPosition(int position) {
			int c = columns();
			int headerCells = headerCells();
			if (position < headerCells) {
				return position % c == 0 ? -1 : -2;
			}
			int p = position - headerCells;
			if (p < wrapped.getCount()) return p;
			if (p < itemCells()) return -2;
			p -= itemCells();
			return p % c == 0 ? -1 : -2;
		}

		@Override
		public Object getItem(int position) {
			int p = wrappedPosition(position);
			return p >= 0 ? wrapped.getItem(p) : null;
		}

		@Override
		public long getItemId(int position) {
			int p = wrappedPosition(position);
			return p >= 0 ? wrapped.getItemId(p) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return wrapped.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int p = wrappedPosition(position);
			if (p >= 0) return wrapped.isEnabled(p);
			return p == -1;
		}

		@Override
		public int getViewTypeCount() {
			return wrapped.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			int p = wrappedPosition(position);
			if (p >= 0) return wrapped.getItemViewType(p);
			// Header/footer holders are kept out of recycling, as ListView's are; fillers share
			// the last type.
			return p == -1 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : wrapped.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int p = wrappedPosition(position);
			if (p >= 0) {
				View view = wrapped.getView(p, convertView, parent);
				cellPositions.put(view, position);
				return view;
			}
			if (p == -2) {
				FillerView filler = convertView instanceof FillerView
						? (FillerView) convertView : new FillerView(getContext());
				filler.position = position;
				filler.forceLayout();
				return filler;
			}
			int c = columns();
			int headerCells = headerCells();
			FullWidthLayout holder;
			if (position < headerCells) {
				holder = holderFor(headerViews.get(position / c), headerHolders, position / c);
			} else {
				int footerIndex = (position - headerCells - itemCells()) / c;
				holder = holderFor(footerViews.get(footerIndex), footerHolders, footerIndex);
			}
			cellPositions.put(holder, position);
			return holder;
		}

		private FullWidthLayout holderFor(View view, ArrayList<FullWidthLayout> holders, int index) {
			while (holders.size() <= index) {
				holders.add(new FullWidthLayout(getContext()));
			}
			FullWidthLayout holder = holders.get(index);
			if (view.getParent() != holder) {
				holder.removeAllViews();
				ViewParent parent = view.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(view);
				}
				holder.addView(view);
			}
			return holder;
		}
	}
}
