/*
 * Adapter for a checkable list of users: each row binds a JUser's name, avatar and a checkbox that
 * mirrors user.isAssigned. Tapping a checkbox flips isAssigned on the model item and records the
 * net change against the starting state in assignList or removeList, then re-binds the list.
 */
package com.oblalor.speedgcn.view.page.manage.level;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.Host;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.JUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchMemberAdapter  extends ArrayAdapter<JUser>{
	
	Context context;
	private LayoutInflater mInflater;
	/**
	 * Holds IDs that started assigned and were unchecked; assignList holds the reverse. For
	 * example, unchecking an assigned user adds them here, and checking them again removes them,
	 * leaving both lists without that user.
	 */
	ArrayList<String> removeList = new ArrayList<String>();
	ArrayList<String> assignList = new ArrayList<String>();
	public HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
	SaveData saveData;
	BuddySQL buddySQL;
	MyApplication getData;	

	public SearchMemberAdapter(Context context, List<JUser> users) {
		super(context, 0, users);	
		this.context = context;
		// The context must be an Activity, or this cast throws ClassCastException.
		this.mInflater = ((Activity)context).getLayoutInflater();
		saveData = new SaveData(context);
		getData = ((MyApplication) context.getApplicationContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// A recycled view without a holder tag is treated like a fresh one and inflated again.
		if(convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_search_member_mange, null);
			holder.mUserName = (TextView)convertView.findViewById(R.id.userName);
			holder.userIcon = (ImageView)convertView.findViewById(R.id.userIcon);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.item_checkBox);
			
			// Sizing is needed only when a row is inflated, since recycled rows keep the size they
			// were given.
			LoadResImage.resizeImageView(holder.userIcon,getData.getAvatarSize(), getData.getAvatarSize());

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		final JUser user = getItem(position);
		
		holder.mUserName.setText(user.displayName);

		Glide.with(context)
			.load(Host.getUserIconAbsoluteUrl(String.valueOf(user.userID)) + "/" + getData.getAvatarSize())
			.placeholder(R.mipmap.placeholder_user)
			.centerCrop()
			.crossFade()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(holder.userIcon);
		
		// Set on every bind because a recycled checkbox keeps the checked state of the row it
		// showed before.
		if(user.isAssigned)
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);

		// A new listener is set on each bind so that it captures this position's user and replaces
		// the one from the recycled row.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(user.isAssigned){

					user.isAssigned = false;

					if(assignList.contains(user.userID)){
						assignList.remove(user.userID);
					}else
						removeList.add(user.userID);

				}else{		
					user.isAssigned = true;

					if(removeList.contains(user.userID)){
						removeList.remove(user.userID);
					}else
						assignList.add(user.userID);
				}

				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	private static class ViewHolder {
		TextView mUserName;
		ImageView userIcon;
		CheckBox checkBox;
	}

}
