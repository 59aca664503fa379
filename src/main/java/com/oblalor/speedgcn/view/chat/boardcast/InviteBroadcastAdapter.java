/*
 * An abstract expandable-list adapter over SelectBroadcastUserListHeader groups, each holding
 * SelectBroadcastUserListChild rows of people to pick for a broadcast. Each child row shows an
 * avatar, a name and a radio button checked from the child's isTick flag. A row is filled from
 * getBuddySQL if present, otherwise from getExternalBuddySQL. Tapping either the row or its radio
 * button calls the abstract onSelect with that row's positions, and the subclass decides what
 * selection means. Group headers show only the group name.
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

public abstract class InviteBroadcastAdapter extends BaseExpandableListAdapter {

    /**
     * Kept as the caller's list, not a copy, so counts and rows always reflect the list's current
     * contents.
     */
    private ArrayList<SelectBroadcastUserListHeader> deptList;
    private Context context;
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private LayoutInflater mInflater;
    MyApplication getData;

    /**
     * The context has to be an Activity, because the inflater is taken from it by a cast.
     */
    public InviteBroadcastAdapter(Context context, ArrayList<SelectBroadcastUserListHeader> deptList) {
        this.context = context;
        this.deptList = deptList;
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    private static class ViewHolder {
        CircleImageView avatar;
        TextView userName;
        RadioButton radioBtn;
    }

    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<SelectBroadcastUserListChild> productList = deptList.get(groupPosition).getFriendDetailList();
        return productList.get(childPosition);
    }

    /**
     * Ids are plain positions within their group, although hasStableIds reports true.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        final SelectBroadcastUserListChild detailInfo = (SelectBroadcastUserListChild) getChild(groupPosition, childPosition);
        final SelectBroadcastUserListHeader group = (SelectBroadcastUserListHeader) getGroup(groupPosition);
        ViewHolder holder;
        if (view == null || view.getTag() == null) {
            holder = new ViewHolder();

            view = mInflater.inflate(R.layout.item_groupchat, null);

            holder.avatar = (CircleImageView) view.findViewById(R.id.avatar);
            holder.userName = (TextView) view.findViewById(R.id.username);
            holder.radioBtn = (RadioButton) view.findViewById(R.id.radio_btn);
            LoadResImage.resizeImageView(holder.avatar, getData.getAvatarSize(), getData.getAvatarSize());
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A buddy entry takes precedence over an external one. If both are null, the avatar and
        // name keep whatever the reused view last showed.
        if (detailInfo.getBuddySQL() != null) {
                Glide.with(context)
                        .load(Host.getUserIconAbsoluteUrl(String.valueOf(detailInfo.getBuddySQL().userID)) + "/" + getData.getAvatarSize())
                        .centerCrop()
                        .placeholder(R.mipmap.placeholder_user)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.avatar);
                // A non-blank edited name is shown as is. Otherwise getUserName picks from
                // nickname and name, and any exception it throws falls back to the raw userName.
                if (detailInfo.getBuddySQL().userEditName != null && detailInfo.getBuddySQL().userEditName.trim().length() != 0)
                    holder.userName.setText(detailInfo.getBuddySQL().userEditName);
                else{
                    try {
                        holder.userName.setText(getData.getUserName(detailInfo.getBuddySQL().userNickName, detailInfo.getBuddySQL().userName));
                    }catch (Exception e){
                        holder.userName.setText(detailInfo.getBuddySQL().userName);
                    }
                }
        } else if (detailInfo.getExternalBuddySQL() != null){
            // An external entry without a UserID gets the placeholder, and Glide.clear first
            // cancels any load still pending on the reused view.
            if(detailInfo.getExternalBuddySQL().UserID != null) {
                Glide.with(context)
                        .load(Host.getUserIconAbsoluteUrl(String.valueOf(detailInfo.getExternalBuddySQL().UserID)) + "/" + getData.getAvatarSize())
                        .centerCrop()
                        .placeholder(R.mipmap.placeholder_user)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.avatar);
            }else {
                Glide.clear(holder.avatar);
                holder.avatar.setImageResource(R.mipmap.placeholder_user);
            }
            // Members are shown by nickname; non-members are shown by email.
            if(detailInfo.getExternalBuddySQL().isMember)
                holder.userName.setText(detailInfo.getExternalBuddySQL().usernickname);
            else
                holder.userName.setText(detailInfo.getExternalBuddySQL().email);
        }

        // Listeners are set again on every bind so that the positions they capture belong to the
        // row now shown in this reused view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onSelect(groupPosition, childPosition);
            }
        });


        // Set on every bind from isTick, because a reused view may still show the checked state of
        // another row.
        if (detailInfo.isTick()) {
            holder.radioBtn.setChecked(true);
        } else {
            holder.radioBtn.setChecked(false);
        }

        // The radio button handles its own taps, so it forwards them to onSelect the same way as a
        // tap on the row.
        holder.radioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onSelect(groupPosition, childPosition);
            }
        });

        return view;
    }

    public int getChildrenCount(int groupPosition) {

        ArrayList<SelectBroadcastUserListChild> productList = deptList.get(groupPosition).getFriendDetailList();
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

    public View getGroupView(int groupPosition, boolean isLastChild, View view,
                             ViewGroup parent) {

        final SelectBroadcastUserListHeader headerInfo = (SelectBroadcastUserListHeader) getGroup(groupPosition);

        // Header views are reused without a holder, so the label is looked up on every bind.
        if (view == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inf.inflate(R.layout.item_friendheader, null);
        }

        TextView groupName = (TextView) view.findViewById(R.id.friendheader_name);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.header_layout);
        groupName.setText(headerInfo.getGroupName());

        // A click listener that does nothing makes the header view consume taps, so the list does
        // not receive them as group clicks.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return view;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Called with the tapped child's group and child positions from both the row and its radio
     * button.
     */
    public abstract void onSelect(int groupPosition, int childPosition);
}
