/*
 * Binds a list of JUser records to person cards, reusing each inflated card through a ViewHolder
 * kept in the view's tag. getView rebinds every field on each call, so a recycled card never keeps
 * text, icons or an image from the user it showed before. The list is stored by reference, so
 * later changes to it appear once the adapter is notified.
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
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JUser;

import java.util.List;

public class PeopleCardAdapter extends BaseAdapter {

	private List<JUser> mCardList;
	private Context mContext;
	SaveData saveData;
	public PeopleCardAdapter(Context context, List<JUser> data){
		mContext = context;
		mCardList = data;
		saveData = new SaveData(context);
		System.out.println("mCardList**********" + (mCardList != null ? mCardList.size() : 0));

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no cards are requested.
		return mCardList != null ? mCardList.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		// Unlike getCount, there is no null guard here; positions are expected to come from the
		// range getCount reports.
		return mCardList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so an id follows the slot rather than the user when the
		// list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Only a fresh card is inflated and looked up; passing parent with attachToRoot false
		// applies the parent's layout params without adding the view, which the owning list does
		// itself.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.radar_people_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.mCardImageView = (ImageView) convertView.findViewById(R.id.iv_people_head_portrait);
			viewHolder.mSpeedgId = (TextView) convertView.findViewById(R.id.tv_speedg_id);
			viewHolder.mName = (TextView) convertView.findViewById(R.id.tv_business_name);
			viewHolder.mPhoneNumber = (TextView) convertView.findViewById(R.id.tv_phone_number);
			viewHolder.mAddress = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.mPeopleCompany = (TextView) convertView.findViewById(R.id.tv_people_company);
			viewHolder.mCardImageVideo = (ImageView) convertView.findViewById(R.id.iv_people_video);
			viewHolder.mIcVerify = (ImageView) convertView.findViewById(R.id.ic_verify);
			viewHolder.mSpeedGIdTag = (TextView) convertView.findViewById(R.id.speedg_id_tag);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JUser item = (JUser) getItem(position);

		// Clearing first cancels any Glide load still pending for this recycled card's previous
		// user, so a late image cannot land on the wrong card.
		Glide.clear(viewHolder.mCardImageView);
		// The avatar date is the cache signature, so a changed date fetches a new image while
		// unchanged ones come from cache; each user needs a non-null avatar.
		Glide.with(mContext).load(Service.getUserIconAbsoluteUrl(mCardList.get(position).userID))
				.placeholder(R.mipmap.placeholder_user).centerCrop().signature(new StringSignature(mCardList.get(position).avatar.date)).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideRoundTransform(mContext, 10)).into(viewHolder.mCardImageView);
		// The label is the speedg_id string resource formatted with an empty argument.
		viewHolder.mSpeedGIdTag.setText(mContext.getString(R.string.speedg_id, ""));
		viewHolder.mName.setText(mCardList.get(position).displayName);
		// Only the first login ID is examined, so each user needs at least one; a phone login with
		// an empty ID and every other login type both show "-".
		if(mCardList.get(position).loginIDs.get(0).loginType.equals("PHONENUMBER")){
			viewHolder.mPhoneNumber.setText(mCardList.get(position).loginIDs.get(0).loginID.equals("")?"-": mCardList.get(position).loginIDs.get(0).loginID);
		}else{
			viewHolder.mPhoneNumber.setText("-");
		}

		viewHolder.mSpeedgId.setText(String.valueOf(mCardList.get(position).speedGNumber));
		viewHolder.mAddress.setText("-");
		// Company and position are joined by one space; string concatenation prints a null field
		// as the text null.
		viewHolder.mPeopleCompany.setText(mCardList.get(position).companyName + " " + mCardList.get(position).position);

		if (mCardList.get(position).isVerify)
			viewHolder.mIcVerify.setVisibility(View.VISIBLE);
		else
			viewHolder.mIcVerify.setVisibility(View.GONE);

		// The video icon is hidden on every card.
		viewHolder.mCardImageVideo.setVisibility(View.GONE);
		viewHolder.mCardImageVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}

	/**
	 * Holds one card's looked-up child views so a recycled card skips findViewById.
	 */
	class ViewHolder {

		ImageView mCardImageView;
		TextView mName;
		TextView mPhoneNumber;
		TextView mSpeedgId;
		TextView mAddress;
		TextView mPeopleCompany;
		ImageView mCardImageVideo;
		ImageView mIcVerify;

		TextView mSpeedGIdTag;

	}


}
