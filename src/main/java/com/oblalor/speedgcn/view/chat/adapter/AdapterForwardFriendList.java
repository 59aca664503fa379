/*
 * Serves a list of FriendHeaderInfo headers, each owning a list of FriendDetailInfo rows that
 * group and child positions index directly. Each bind picks the display name, starts a Glide
 * avatar load and sets the tick from the row's data. MyApplication supplies the avatar size and
 * the rule for choosing between nickname and user name. Row views cache their widgets in a
 * ViewHolder tag, and the radio button's listener is replaced on each bind. Item ids are positions
 * and are declared unstable.
 */
package com.oblalor.speedgcn.view.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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
 * Friends to forward a message to, grouped under their name initial. Each row shows the avatar,
 * the display name and a radio button ticked from FriendDetailInfo.isTick(). Subclasses decide in
 * onSelect what a tap on the radio button does; taps on the row itself go to the list's child
 * click listener.
 */
public abstract class AdapterForwardFriendList extends BaseExpandableListAdapter {
    /**
     * Used for Glide requests and for the rounded-corner transform.
     */
    private Context context;
    /**
     * Shared with the caller, who refills it in place and then calls notifyDataSetChanged.
     */
    private ArrayList<FriendHeaderInfo> deptList;
    private LayoutInflater mInflater;

    /**
     * Gives the avatar size used for both the view size and the image URL, and picks between
     * nickname and user name.
     */
    MyApplication getData;

    /**
     * The context must be an Activity whose application is MyApplication. The header list is kept
     * by reference, not copied.
     */
    public AdapterForwardFriendList(Context context, ArrayList<FriendHeaderInfo> deptList) {
        this.context = context;
        this.deptList = deptList;
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // An out-of-range group or child position throws IndexOutOfBoundsException from the list.
        ArrayList<FriendDetailInfo> productList = deptList.get(groupPosition).getFriendDetailList();
        return productList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Position-based ids; see hasStableIds.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {
        final FriendDetailInfo detailInfo = (FriendDetailInfo) getChild(groupPosition, childPosition);
        final ViewHolder holder;

        // A view without a ViewHolder tag is not reused but inflated anew.
        if (view == null || view.getTag() == null) {
            // Inflated with a null parent, so the root's layout parameters from the XML are not
            // applied.
            view = mInflater.inflate(R.layout.item_create_chat_userlist_child, null);
            holder = new ViewHolder(view);
            // The avatar is resized only when the view is created; a recycled row keeps the size
            // it already has.
            LoadResImage.resizeImageView(holder.avatar, getData.getAvatarSize(), getData.getAvatarSize());
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A non-blank edited name wins, then the nickname or user name MyApplication picks.
        if (detailInfo.getUserEditName() != null && detailInfo.getUserEditName().trim().length() != 0) {
            holder.username.setText(detailInfo.getUserEditName());
        } else {
            try {
                // If MyApplication's name choice throws, the plain user name is shown.
                holder.username.setText(getData.getUserName(detailInfo.getUserNickName(), detailInfo.getUserName()));
            } catch (Exception e) {
                holder.username.setText(detailInfo.getUserName());
            }
        }

        // The URL is the user id's icon plus "/" and the avatar size. The time-based signature
        // gives every bind a new cache key, so earlier cached copies are never matched and the
        // image is loaded again.
        Glide.with(context)
                .load(Service.getUserIconAbsoluteUrl(String.valueOf(detailInfo.getUserId())) + "/" + getData.getAvatarSize())
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .placeholder(R.mipmap.placeholder_user)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, 10))
                .into(holder.avatar);

        // Set both ways, since a recycled row may still show another friend's tick.
        if (detailInfo.isTick()) {
            holder.radioBtn.setChecked(true);
        } else {
            holder.radioBtn.setChecked(false);
        }

        // Replaced on each bind, so a recycled row reports the positions it shows now.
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
        // Each header's own list gives its child count.
        ArrayList<FriendDetailInfo> productList = deptList.get(groupPosition).getFriendDetailList();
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
    public View getGroupView(int groupPosition, boolean isLastChild, View view, ViewGroup parent) {
        FriendHeaderInfo headerInfo = (FriendHeaderInfo) getGroup(groupPosition);
        // Header views carry no holder, so the name view is looked up on every bind.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_contactlist_header, null);
        }
        TextView groupName = (TextView) view.findViewById(R.id.friendheader_name);
        groupName.setText(headerInfo.getName());

        // Consumes header clicks so the group does not collapse
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Positions shift when the lists change, so the ids cannot be stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Row taps reach the list's child click listener only because children are selectable.
        return true;
    }

    /**
     * Receives the positions captured when the row was last bound.
     */
    public abstract void onSelect(int groupPosition, int childPosition);

    /**
     * Finds the avatar, name and radio button once per inflated row.
     */
    static class ViewHolder {
        CircleImageView avatar;
        TextView username;
        RadioButton radioBtn;

        ViewHolder(View view) {
            avatar = (CircleImageView) view.findViewById(R.id.avatar);
            username = (TextView) view.findViewById(R.id.username);
            radioBtn = (RadioButton) view.findViewById(R.id.radio_btn);
        }
    }
}
