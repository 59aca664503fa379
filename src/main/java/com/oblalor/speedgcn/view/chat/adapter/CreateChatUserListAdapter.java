/*
 * Backs an expandable picker for choosing chat members. Groups are FriendHeaderInfo headers and
 * children are their FriendDetailInfo users. Each child row shows a display name, a rounded avatar
 * loaded by Glide and a radio button set from isTick on every bind, so a tick only survives
 * scrolling if it is recorded in the model. Only the radio button reports taps, passing group and
 * child indices to the abstract onSelect. Header rows show the group name alone.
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

import butterknife.Bind;
import butterknife.ButterKnife;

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

public abstract class CreateChatUserListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<FriendHeaderInfo> deptList;
    private LayoutInflater mInflater;

    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";


    MyApplication getData;

    /**
     * context must be an Activity for the inflater cast, and its application must be
     * MyApplication. The same deptList object is read on every call, with no copy made.
     */
    public CreateChatUserListAdapter(Context context, ArrayList<FriendHeaderInfo> deptList) {
        this.context = context;
        this.deptList = deptList;
        mInflater =((Activity)context).getLayoutInflater();
        getData= (MyApplication) context.getApplicationContext();

    }

    /**
     * Indices go straight into the lists, so any out-of-range group or child index throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<FriendDetailInfo> productList = deptList.get(groupPosition)
                .getFriendDetailList();
        return productList.get(childPosition);
    }

    /**
     * The child index alone serves as the id, so ids repeat between groups.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {
        final FriendDetailInfo detailInfo = (FriendDetailInfo) getChild(groupPosition, childPosition);
        FriendHeaderInfo headerInfo = (FriendHeaderInfo) getGroup(groupPosition);
        final ViewHolder holder;

        // A row with no tag is inflated anew, and its avatar is sized once. Reused rows keep their
        // holder and size.
        if (view == null || view.getTag() == null) {
            view = mInflater.inflate(R.layout.item_create_chat_userlist_child, null);
            holder = new ViewHolder(view);
            LoadResImage.resizeImageView(holder.avatar,getData.getAvatarSize(),getData.getAvatarSize());
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A non-blank edited name wins. Otherwise MyApplication.getUserName combines nickname and
        // user name, and if it throws the plain user name is used.
        if (detailInfo.getUserEditName() != null && detailInfo.getUserEditName().trim().length() != 0) {

            holder.username.setText(detailInfo.getUserEditName());

        } else {
            try {
                holder.username.setText(getData.getUserName(detailInfo.getUserNickName(),detailInfo.getUserName()));
            }catch (Exception e){
                holder.username.setText(detailInfo.getUserName());
            }

        }

        // The avatar size is appended after a slash to the icon URL. The millisecond signature
        // means each bind uses a new cache key.
        Glide.with(context)
                .load(Service.getUserIconAbsoluteUrl(String.valueOf(detailInfo.getUserId()))+"/"+getData.getAvatarSize())
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .placeholder(R.mipmap.placeholder_user)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, 10))
                .into(holder.avatar);

        // The check is written on every bind, so a recycled row cannot keep the previous user's
        // state.
        if(detailInfo.isTick()){
            holder.radioBtn.setChecked(true);
        }else{
            holder.radioBtn.setChecked(false);
        }

        // The listener is replaced on each bind so that it reports this row's indices. Tapping
        // elsewhere in the row calls nothing here.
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
        ArrayList<FriendDetailInfo> productList = deptList.get(groupPosition)
                .getFriendDetailList();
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
    public View getGroupView(int groupPosition, boolean isLastChild,
                             View view, ViewGroup parent) {

        FriendHeaderInfo headerInfo = (FriendHeaderInfo) getGroup(groupPosition);
        // A passed-in header view is reused as-is, and only null triggers inflation.
        if (view == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inf.inflate(R.layout.item_contactlist_header, null);
        }
        TextView groupName = (TextView) view.findViewById(R.id.friendheader_name);
        LinearLayout layout= (LinearLayout) view.findViewById(R.id.header_layout);

        groupName.setText(headerInfo.getName());

        // Consumes header clicks so the group does not toggle
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });


        return view;
    }

    /**
     * Positions act as ids and shift when deptList changes, hence not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * All children report as selectable, though the only click wired here is on the radio button.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Receives the tapped child's group and child indices. The implementer is expected to flip
     * isTick and refresh the list.
     */
    public abstract void onSelect(int groupPosition, int childPosition);

    class ViewHolder {

        @Bind(R.id.avatar)
        CircleImageView avatar;

        @Bind(R.id.username)
        TextView username;

        @Bind(R.id.radio_btn)
        RadioButton radioBtn;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
