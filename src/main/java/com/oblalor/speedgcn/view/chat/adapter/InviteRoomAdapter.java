/*
 * Shows friends in an expandable list, grouped under header rows, with a radio button on each
 * friend row, and passes taps to a subclass through onSelect. Group rows come from the
 * FriendHeaderInfo list, and child rows come from each header's FriendDetailInfo list. Child rows
 * are recycled through a ViewHolder stored as the view tag. Each bind sets the display name,
 * reloads the avatar and sets the radio state from isTick.
 */
package com.oblalor.speedgcn.view.chat.adapter;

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
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.chat.FriendDetailInfo;
import com.oblalor.speedgcn.model.chat.FriendHeaderInfo;

import java.util.ArrayList;

/**
 * 列表Element
 */
public abstract class InviteRoomAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Stored as passed rather than copied, so changes the caller makes to this list show up on the
     * next redraw.
     */
    private ArrayList<FriendHeaderInfo> deptList;
    private LayoutInflater mInflater;
    /**
     * Application object that supplies the avatar size and the nickname/username display rule.
     */
    MyApplication getData;
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";


    /**
     * The context is cast to Activity for its inflater, so passing a non-Activity context throws
     * ClassCastException here.
     */
    public InviteRoomAdapter(Context context, ArrayList<FriendHeaderInfo> deptList) {
        this.context = context;
        this.deptList = deptList;
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    /**
     * An out-of-range child position returns null instead of throwing.
     */
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<FriendDetailInfo> productList = deptList.get(groupPosition).getFriendDetailList();
        Object o = null;
        try {
            o = productList.get(childPosition);
        } catch (Exception e) {
        }
        return o;
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Any exception, including a null child from getChild, is swallowed, and the row is returned
     * as it stands.
     */
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        try {
            final FriendDetailInfo detailInfo = (FriendDetailInfo) getChild(groupPosition, childPosition);
            final FriendHeaderInfo group = (FriendHeaderInfo) getGroup(groupPosition);
            ViewHolder holder;
            // A row is only reused when it carries a ViewHolder tag; otherwise a new row is
            // inflated and its avatar is sized once.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_groupchat, null);
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.userName = (TextView) convertView.findViewById(R.id.username);
                holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);

                LoadResImage.resizeImageView(holder.avatar, getData.getAvatarSize(), getData.getAvatarSize());

                convertView.setTag(holder);
            }

            // 子物件內容
            if (detailInfo.getUserEditName() != null && detailInfo.getUserEditName().trim().length() != 0) {
                holder.userName.setText(detailInfo.getUserEditName());
            } else {
                try {
                    holder.userName.setText(getData.getUserName(detailInfo.getUserNickName(), detailInfo.getUserName()));
                } catch (Exception e) {
                    holder.userName.setText(detailInfo.getUserName());
                }
            }

            // The URL is the user's icon URL plus "/" plus the avatar size. The signature is the
            // current time, so each bind gets a new cache key and the image is fetched again
            // rather than taken from the cache.
            Glide.with(context).load(Service.getUserIconAbsoluteUrl(String.valueOf(detailInfo.getUserId())) +"/"+ getData.getAvatarSize())
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .placeholder(R.mipmap.placeholder_user)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(context, 10))
                    .into(holder.avatar);


            // Listeners are set again on every bind because recycled rows would otherwise keep the
            // positions of an earlier row. Tapping the row and tapping the radio button both call
            // onSelect.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onSelect(groupPosition, childPosition);
                }
            });

            // The checked state is set both ways so a recycled row does not keep a stale tick.
            if (detailInfo.isTick()) {
                holder.radioBtn.setChecked(true);
            } else {
                holder.radioBtn.setChecked(false);
            }

            holder.radioBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelect(groupPosition, childPosition);
                }
            });


        } catch (Exception e) {
        }

        return convertView;
    }


    /**
     * Throws if a header's detail list is null.
     */
    public int getChildrenCount(int groupPosition) {
        ArrayList<FriendDetailInfo> productList = deptList.get(groupPosition).getFriendDetailList();
        return productList.size();
    }


    public Object getGroup(int groupPosition) {
        return deptList.get(groupPosition);
    }


    public int getGroupCount() {
        return deptList.size();
    }


    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        FriendHeaderInfo headerInfo = (FriendHeaderInfo) getGroup(groupPosition);
        // Any non-null recycled view is reused as a header row.
        if (null == convertView) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_friendheader, null);
        }

        TextView groupName = (TextView) convertView.findViewById(R.id.friendheader_name);
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.header_layout);

        //子物件標題
        groupName.setText(headerInfo.getName());

        // The empty listener makes the header clickable and consumes the tap, so it does not reach
        // the list's group click handling.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }


    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    private static class ViewHolder {
        TextView userName;
        CircleImageView avatar;
        RadioButton radioBtn;
    }


    /**
     * Called with the tapped row's positions; the subclass decides what selection means.
     */
    public abstract void onSelect(int groupPosition, int childPosition);
}
