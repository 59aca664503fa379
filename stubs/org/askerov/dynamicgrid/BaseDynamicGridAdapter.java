/* Stand-in for askerov's DynamicGrid BaseDynamicGridAdapter (not the real library): a grid adapter holding its own copy of
 * the items (add/remove/set/swap change that copy and refresh the grid), with a stable id per item so moved cells keep
 * their identity; subclasses write getView. */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Object> mItems = new ArrayList<Object>();
	private final Map<Object, Long> mIds = new IdentityHashMap<Object, Long>();
	private long nextId;
	private int mColumnCount;

	protected BaseDynamicGridAdapter(Context context, int columnCount) {
		this.mContext = context;
		this.mColumnCount = columnCount;
	}

	public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		this(context, columnCount);
		addAllStableId(items);
	}

	private void addStableId(Object item) {
		if (!mIds.containsKey(item))
			mIds.put(item, nextId++);
	}

	private void addAllStableId(List<?> items) {
		if (items == null)
			return;
		for (Object item : items) {
			addStableId(item);
			mItems.add(item);
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (position < 0 || position >= mItems.size())
			return -1;
		Long id = mIds.get(mItems.get(position));
		return id == null ? -1 : id;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/** Replaces all items. */
	public void set(List<?> items) {
		clear();
		addAllStableId(items);
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		mIds.clear();
		notifyDataSetChanged();
	}

	public void add(Object item) {
		addStableId(item);
		mItems.add(item);
		notifyDataSetChanged();
	}

	public void add(int position, Object item) {
		addStableId(item);
		mItems.add(position, item);
		notifyDataSetChanged();
	}

	public void add(List<?> items) {
		addAllStableId(items);
		notifyDataSetChanged();
	}

	public void remove(Object item) {
		mItems.remove(item);
		if (!mItems.contains(item))
			mIds.remove(item);
		notifyDataSetChanged();
	}

	/** Moves the item at originalPosition to newPosition (the grid's drag calls this). */
	public void reorderItems(int originalPosition, int newPosition) {
		if (originalPosition == newPosition || originalPosition < 0 || newPosition < 0
				|| originalPosition >= mItems.size() || newPosition >= mItems.size())
			return;
		mItems.add(newPosition, mItems.remove(originalPosition));
		notifyDataSetChanged();
	}

	/** Exchanges the items at the two positions. */
	public void swap(int first, int second) {
		if (first == second || first < 0 || second < 0 || first >= mItems.size() || second >= mItems.size())
			return;
		Collections.swap(mItems, first, second);
		notifyDataSetChanged();
	}

	public List<Object> getItems() {
		return mItems;
	}

	public int getColumnCount() {
		return mColumnCount;
	}

	public void setColumnCount(int columnCount) {
		this.mColumnCount = columnCount;
		notifyDataSetChanged();
	}

	public boolean canReorder(int position) {
		return true;
	}

	public Context getContext() {
		return mContext;
	}
}
