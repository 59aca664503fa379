/*
 * Feeds an expandable contact list whose groups are FriendHeaderInfo entries and whose children
 * are each header's FriendDetailInfo list. Group rows show just the header name. Child rows show a
 * display name, a position line, an optional verify badge and a rounded avatar that Glide loads
 * from the user-icon URL with the avatar size appended. Child rows reuse a ViewHolder kept in the
 * view tag. Ids are plain indices and are declared unstable.
 */
package com.oblalor.speedgcn.view.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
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

public abstract class ContactListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<FriendHeaderInfo> deptList;
    private LayoutInflater mInflater;

    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";


    MyApplication getData;

    /**
     * context must be an Activity for the inflater cast, and its application must be
     * MyApplication. deptList is held by reference, so later edits to that list show up once the
     * adapter is told to refresh.
     */
    public ContactListAdapter(Context context, ArrayList<FriendHeaderInfo> deptList) {
        this.context = context;
        this.deptList = deptList;
        mInflater =((Activity)context).getLayoutInflater();
        getData= (MyApplication) context.getApplicationContext();

    }

    /**
     * Both indices go straight into ArrayList.get, so an out-of-range group or child index throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<FriendDetailInfo> productList = deptList.get(groupPosition)
                .getFriendDetailList();
        return productList.get(childPosition);
    }

    /**
     * The id is only the index within its group, so the same id repeats across groups.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {
        final FriendDetailInfo detailInfo = (FriendDetailInfo) getChild(groupPosition, childPosition);
        FriendHeaderInfo headerInfo = (FriendHeaderInfo) getGroup(groupPosition);

        final ViewHolder holder;

        // A view with no tag gets a freshly inflated row. The avatar is resized only for new
        // holders, so reused rows keep that size.
        if (view == null || view.getTag() == null) {
            view = mInflater.inflate(R.layout.item_contactlist_child, null);
            holder = new ViewHolder(view);
            LoadResImage.resizeImageView(holder.avatar,getData.getAvatarSize(),getData.getAvatarSize());
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Name order: a non-blank edited name first, else whatever MyApplication.getUserName
        // builds from nickname and user name. If that call throws, the raw user name is shown.
        if (detailInfo.getUserEditName() != null && detailInfo.getUserEditName().trim().length() != 0) {

            holder.username.setText(detailInfo.getUserEditName());

        } else {
            try {
                holder.username.setText(getData.getUserName(detailInfo.getUserNickName(),detailInfo.getUserName()));
            }catch (Exception e){
                holder.username.setText(detailInfo.getUserName());
            }

        }
        // getBuddySQL must return a non-null object here, because both position and isVerify are
        // read from it.
        holder.position.setText(detailInfo.getBuddySQL().position);

        // The right-hand drawable is set or cleared on every bind, because a recycled row may
        // still carry the badge from a verified contact.
        if(detailInfo.getBuddySQL().isVerify){
            holder.username.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_verify, 0);
        }else{
            holder.username.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // For example, if the icon URL for a user is U and the avatar size is 96, the load URL is
        // U + "/96". The time-based signature gives a new cache key on each bind.
        Glide.with(context)
                .load(Service.getUserIconAbsoluteUrl(String.valueOf(detailInfo.getUserId()))+"/"+getData.getAvatarSize())
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .placeholder(R.mipmap.placeholder_user)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, 10))
                .into(holder.avatar);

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
        // Header views are reused whenever one is passed in, with no tag check, and both ids are
        // looked up again on every call.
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
     * Ids are positions, which move when deptList changes, so they are reported as not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child reports as selectable, so the list can deliver child clicks. This adapter
     * attaches no child click listener itself.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public abstract void onSelect(int groupPosition, int childPosition);

    class ViewHolder {

        @Bind(R.id.avatar)
        CircleImageView avatar;

        @Bind(R.id.username)
        TextView username;

        @Bind(R.id.position)
        TextView position;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
