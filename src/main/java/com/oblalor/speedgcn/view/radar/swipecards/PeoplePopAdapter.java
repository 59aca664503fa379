/*
 * Binds stored radar people rows to the rows of a popup list, showing each person's avatar, name
 * and speedGID value. It uses the same recycle-and-rebind pattern as the card adapter: a
 * ViewHolder kept in the view's tag avoids repeated lookups, and every field is set again on each
 * call so recycled rows show only the current person.
 */
package com.oblalor.speedgcn.view.radar.swipecards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.RadarPeopleSQL;

import java.util.List;

public class PeoplePopAdapter extends BaseAdapter {

	private Context context;
	private List<RadarPeopleSQL> mCardList1;
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;
	private String mUserID, mDisplayName;
	private int currentType;


	public PeoplePopAdapter(Context context, List<RadarPeopleSQL> data) {

		this.context = context;
		mCardList1 = data;

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the popup shows no rows instead of failing.
		return mCardList1 != null ? mCardList1.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		// There is no null guard here; positions come from the range getCount reports.
		return mCardList1.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position is the id, so it follows the slot rather than the person.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {

			// Inflating with a null parent means layout_ attributes on the layout's root are
			// ignored and the list supplies default params.
			convertView = LayoutInflater.from(context).inflate(R.layout.gw_popwindow_bg, null);
			viewHolder = new ViewHolder();
			viewHolder.mName = (TextView) convertView.findViewById(R.id.tv_list_item);
			viewHolder.mHeadPortrait = (ImageView) convertView.findViewById(R.id.people_head_portrait);
			viewHolder.mRadarId = (TextView) convertView.findViewById(R.id.tv_radar_id);
			viewHolder.mSpeedGIdTag = (TextView) convertView.findViewById(R.id.speedg_id_tag);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		// Clearing cancels any load still pending for the row's earlier person; userAvatarDate is
		// the cache signature, so a changed date fetches a new avatar while unchanged ones come
		// from cache.
		Glide.clear(viewHolder.mHeadPortrait);
		Glide.with(context).load(Service.getUserIconAbsoluteUrl(mCardList1.get(position).userId)).placeholder(R.mipmap.placeholder_user).centerCrop().signature(new StringSignature(mCardList1.get(position).userAvatarDate)).crossFade()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideRoundTransform(context, 10)).into(viewHolder.mHeadPortrait);
		viewHolder.mRadarId.setText(String.valueOf(mCardList1.get(position).speedGID));
		viewHolder.mName.setText(mCardList1.get(position).name);
		// The label is the speedg_id string resource formatted with an empty argument.
		viewHolder.mSpeedGIdTag.setText(context.getString(R.string.speedg_id, ""));

		return convertView;
	}

	/**
	 * Holds one row's looked-up child views so a recycled row skips findViewById.
	 */
	class ViewHolder {

		ImageView mHeadPortrait;
		TextView mName;
		TextView mRadarId;
		TextView mSpeedGIdTag;


	}

}
