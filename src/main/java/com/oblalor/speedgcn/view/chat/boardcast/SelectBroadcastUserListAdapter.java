/*
 * Backs an expandable list whose groups are headers, each holding a list of contacts, with one row
 * per contact showing an avatar, a display name and a radio button. The caller's header list is
 * read directly for counts, groups and children. Each child row takes its checked state from the
 * child's tick flag, and radio taps are passed to the abstract onSelect, which a subclass
 * implements to change the selection. Headers show only the group name.
 */
package com.oblalor.speedgcn.view.chat.boardcast;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.model.Host;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;

import java.util.ArrayList;

public abstract class SelectBroadcastUserListAdapter extends BaseExpandableListAdapter {
	
	MyApplication getData;

	private ArrayList<SelectBroadcastUserListHeader> deptList;
	
	private LayoutInflater mInflater;

	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private Context context;

	/**
	 * The context must be an Activity and its application context must be MyApplication, or the
	 * casts throw ClassCastException. The list is kept as given, so the caller's later changes
	 * appear on the next refresh.
	 */
	public SelectBroadcastUserListAdapter(Context context,
                                          ArrayList<SelectBroadcastUserListHeader> deptList) {
		this.context = context;
		this.deptList = deptList;
		mInflater = ((Activity) context).getLayoutInflater();
		getData = (MyApplication)context.getApplicationContext();
	}
	
	/**
	 * Holds a child row's views, stored as the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		TextView userName;
		CircleImageView avatar;
		RadioButton radioBtn;
	}

	/**
	 * Indexes the group first and then its child list, so a position out of range in either throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<SelectBroadcastUserListChild> productList = deptList.get(groupPosition).getFriendDetailList();
		return productList.get(childPosition);
	}

	/**
	 * The id is the child's position, which is why hasStableIds returns false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {

		final SelectBroadcastUserListChild detailInfo = (SelectBroadcastUserListChild) getChild(groupPosition, childPosition);
		final SelectBroadcastUserListHeader group = (SelectBroadcastUserListHeader) getGroup(groupPosition);
		ViewHolder holder;
		// A row is inflated only when no recycled view is given or the view has no holder tag. The
		// avatar is resized to the application avatar size just then, because recycled rows keep
		// that size.
		if(view == null || view.getTag() == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_groupchat, null);
			holder.avatar = (CircleImageView)view.findViewById(R.id.avatar);
			holder.userName = (TextView) view.findViewById(R.id.username);
			holder.radioBtn = (RadioButton) view.findViewById(R.id.radio_btn);
			LoadResImage.resizeImageView(holder.avatar,getData.getAvatarSize(),getData.getAvatarSize());
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The internal buddy record is checked first, so it wins when a child has both records.
		if(detailInfo.getBuddySQL()!=null) {

			// The avatar size is appended as a path segment, so a size of 120 requests the icon
			// URL followed by "/120". DiskCacheStrategy.ALL keeps both the source image and the
			// resized image.
			Glide.with(context)
					.load(Host.getUserIconAbsoluteUrl(String.valueOf(detailInfo.getBuddySQL().userID))+"/"+getData.getAvatarSize())
					.centerCrop()
					.placeholder(R.mipmap.placeholder_user)
					.crossFade()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.avatar);

			// An edited name is used only when it is non-blank; a name of only spaces trims to
			// length 0 and falls through to the default name.
			if (detailInfo.getBuddySQL().userEditName != null && detailInfo.getBuddySQL().userEditName.trim().length()!=0) {
				holder.userName.setText(detailInfo.getBuddySQL().userEditName);
			} else {
				// If building the name from nickname and user name throws, the row shows the plain
				// user name instead.
				try {
					holder.userName.setText(getData.getUserName(detailInfo.getBuddySQL().userNickName, detailInfo.getBuddySQL().userName));
				} catch (Exception e) {
					holder.userName.setText(detailInfo.getBuddySQL().userName);
				}
			}
		}else if(detailInfo.getExternalBuddySQL()!=null){

			// With no UserID, any pending Glide load on this recycled view is cleared so that an
			// earlier request cannot replace the placeholder later.
			if(detailInfo.getExternalBuddySQL().UserID!=null){
				Glide.with(context)
						.load(Host.getUserIconAbsoluteUrl(String.valueOf(detailInfo.getExternalBuddySQL().UserID))+"/"+getData.getAvatarSize())
						.centerCrop()
						.placeholder(R.mipmap.placeholder_user)
						.crossFade()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(holder.avatar);
			}else{
				Glide.clear(holder.avatar);
				holder.avatar.setImageResource(R.mipmap.placeholder_user);
			}

			// Members show their nickname; non-members show their email.
			if(detailInfo.getExternalBuddySQL().isMember){
				holder.userName.setText(detailInfo.getExternalBuddySQL().usernickname);
			}else {
				holder.userName.setText(detailInfo.getExternalBuddySQL().email);
			}
		}

		// The checked state is set on every bind because a recycled row still shows the previous
		// child's state.
		if (detailInfo.isTick()) {
			holder.radioBtn.setChecked(true);
		} else {
			holder.radioBtn.setChecked(false);
		}

		// The listener is replaced on each bind so that the positions it captures belong to the
		// child now shown.
		holder.radioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelect(groupPosition, childPosition);
			}
		});
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<SelectBroadcastUserListChild> productList = deptList.get(groupPosition).getFriendDetailList();
		return productList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return deptList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return deptList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isLastChild,View view, ViewGroup parent) {
		SelectBroadcastUserListHeader headerInfo = (SelectBroadcastUserListHeader) getGroup(groupPosition);
		if (view == null) {
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inf.inflate(R.layout.item_friendheader, null);
		}
		TextView groupName = (TextView) view.findViewById(R.id.friendheader_name);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.header_layout);
		groupName.setText(headerInfo.getGroupName());

		// Setting even an empty listener makes the header consume its own clicks, so taps on it
		// are handled by the header and not by the list.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Called with the tapped child's positions. The radio is reset from isTick on the next bind,
	 * so the subclass has to update the child's tick flag for a choice to stay.
	 */
	public abstract void onSelect(int groupPosition, int childPosition);

}
