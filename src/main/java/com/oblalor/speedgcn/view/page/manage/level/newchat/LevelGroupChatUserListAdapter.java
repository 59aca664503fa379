/*
 * Displays LevelHeaderInfo groups, each holding LevelDetailInfo rows that wrap a JPageMember. A
 * child row shows the member's display name, an avatar loaded by user ID, and a tick set from
 * isTick. A tap on the tick only calls onSelect with the group and child positions. The next bind
 * resets the tick to isTick, so the subclass must update isTick and refresh the adapter for a
 * change to stay. A group row shows getGroupName in the contact-list header layout.
 */
package com.oblalor.speedgcn.view.page.manage.level.newchat;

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
import com.oblalor.speedgcn.model.json.JPageMember;

import java.util.ArrayList;

/**
 * Page members in letter sections, each row with avatar, display name and a tick that mirrors
 * LevelDetailInfo.isTick. Tapping the tick reports the row through onSelect.
 */
public abstract class LevelGroupChatUserListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The list is kept by reference, so callers change it in place and then notify the adapter.
     */
    private ArrayList<LevelHeaderInfo> deptList;
    private LayoutInflater mInflater;
    MyApplication getData;

    public LevelGroupChatUserListAdapter(Context context, ArrayList<LevelHeaderInfo> deptList) {
        this.context = context;
        this.deptList = deptList;
        // The context must be an Activity, otherwise this cast throws.
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return deptList.get(groupPosition).getDetailList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {
        LevelDetailInfo detailInfo = (LevelDetailInfo) getChild(groupPosition, childPosition);
        ViewHolder holder;
        // A view without a holder tag is inflated fresh rather than cast.
        if (view == null || view.getTag() == null) {
            view = mInflater.inflate(R.layout.item_create_chat_userlist_child, null);
            holder = new ViewHolder();
            holder.avatar = (CircleImageView) view.findViewById(R.id.avatar);
            holder.username = (TextView) view.findViewById(R.id.username);
            holder.radioBtn = (RadioButton) view.findViewById(R.id.radio_btn);
            // Sized once at inflation; recycled rows keep the size.
            LoadResImage.resizeImageView(holder.avatar, getData.getAvatarSize(), getData.getAvatarSize());
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        JPageMember member = detailInfo.getPageMember();
        holder.username.setText(member.user.displayName);

        // The URL is the user icon URL plus "/" and the avatar size, for example ".../120" for
        // size 120. Using the avatar date as the signature gives a changed avatar a new cache key,
        // so the disk cache does not serve the old picture.
        Glide.with(context)
                .load(Service.getUserIconAbsoluteUrl(member.user.userID) + "/" + getData.getAvatarSize())
                .signature(new StringSignature(member.user.avatar != null && member.user.avatar.date != null
                        ? member.user.avatar.date : ""))
                .placeholder(R.mipmap.placeholder_user)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, 10))
                .into(holder.avatar);

        // Set in both branches: a recycled row may still show another member's tick.
        holder.radioBtn.setChecked(detailInfo.isTick());
        // The listener is rebound on every bind so a recycled row reports its own positions.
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
        // Every group's getDetailList must be non-null, since its size is read directly.
        return deptList.get(groupPosition).getDetailList().size();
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
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        LevelHeaderInfo headerInfo = (LevelHeaderInfo) getGroup(groupPosition);
        // Any non-null view is reused as a header without checking its tag, and the name view is
        // looked up again on each bind.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_contactlist_header, null);
        }
        TextView groupName = (TextView) view.findViewById(R.id.friendheader_name);
        groupName.setText(headerInfo.getGroupName());
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are selectable, unlike the read-only permission list.
        return true;
    }

    /**
     * Both positions index deptList and its detail list, so getChild(groupPosition, childPosition)
     * returns the LevelDetailInfo behind the tapped tick.
     */
    public abstract void onSelect(int groupPosition, int childPosition);

    private static class ViewHolder {
        CircleImageView avatar;
        TextView username;
        RadioButton radioBtn;
    }
}
