/*
 * Fills an expandable list with named groups of pages, where each child row shows a page's icon,
 * name, like and member counts, a join button and a like button. Groups and children come straight
 * from the groupList reference given at construction, so the adapter changes no data itself. Join,
 * like and row clicks are forwarded as group and child positions to abstract methods for the
 * subclass to handle. The join button's labels depend on whether the page has a pageType: untyped
 * pages use join/joined, and typed pages use the add-fans labels.
 */
package com.oblalor.speedgcn.view.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.page.JoinedLikedListDetailInfo;
import com.oblalor.speedgcn.model.page.JoinedLikedListHeaderInfo;

import java.util.ArrayList;

public abstract class JoinedLikedListAdapter extends BaseExpandableListAdapter {
    /**
     * Kept as the caller's reference, so getGroup, getChild and both counts read its current
     * contents, and any position out of range throws IndexOutOfBoundsException.
     */
    private ArrayList<JoinedLikedListHeaderInfo> groupList;
    private Context context;
    private LayoutInflater mInflater;
    MyApplication getData;
    SaveData saveData;
    /**
     * The context must be an Activity, because it is cast to get the layout inflater for child
     * rows.
     */
    public JoinedLikedListAdapter(Context context, ArrayList<JoinedLikedListHeaderInfo> groupList) {
        this.context = context;
        this.groupList = groupList;
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
        saveData = new SaveData(context);
    }

    private static class ViewHolder {
        CircleImageView mPagesIcon;
        TextView mPagesName,
                mLikeAndJoin;
        TextView mJoinBtn;
        ImageView mLikeBtn;
    }

    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<JoinedLikedListDetailInfo> childList = groupList.get(groupPosition).getDetailList();
        return childList.get(childPosition);
    }

    /**
     * Child IDs are only the child position, so they repeat across groups, which fits hasStableIds
     * returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return  childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        final JoinedLikedListDetailInfo detailInfo = (JoinedLikedListDetailInfo) getChild(groupPosition, childPosition);
        final JoinedLikedListHeaderInfo group = (JoinedLikedListHeaderInfo) getGroup(groupPosition);
        ViewHolder holder;

        // A recycled view with no tag has no holder, so it is inflated again.
        if (view == null || view.getTag() == null) {

            holder = new ViewHolder();

            view = mInflater.inflate(R.layout.item_search_pages, null);
            holder.mPagesIcon = (CircleImageView) view.findViewById(R.id.pages_icon);
            holder.mPagesName = (TextView) view.findViewById(R.id.pages_name);
            holder.mLikeAndJoin = (TextView) view.findViewById(R.id.like_and_join);
            holder.mJoinBtn = (TextView) view.findViewById(R.id.join_btn);
            holder.mLikeBtn = (ImageView) view.findViewById(R.id.like_btn);

            LoadResImage.resizeImageView(holder.mPagesIcon, getData.getAvatarSize(), getData.getAvatarSize());
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The icon URL is Service.getImageUrl of the page's accountImage plus "/" and the avatar
        // size. It is drawn with a GlideRoundTransform built with 10 and falls back to the pages
        // placeholder.
        Glide.with(context).load(Service.getImageUrl(detailInfo.getPages().accountImage) + "/" + getData.getAvatarSize()).centerCrop().placeholder(R.mipmap.place_holder_pages).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new BitmapTransformation[]{new GlideRoundTransform(context, 10)}).into(holder.mPagesIcon);

        holder.mPagesName.setText(detailInfo.getPages().accountName);
        // like_and_join is a format string filled with likeCount first and memberCount second.
        holder.mLikeAndJoin.setText(context.getString(R.string.like_and_join, detailInfo.getPages().likeCount, detailInfo.getPages().memberCount));

        // The owner of the page gets neither join nor like button
        if(detailInfo.getPages().users.userID.equals(SaveData.getStringData("PREF_USER_ID"))){
            // The check calls equals on the page owner's userID, so each page must carry non-null
            // users and userID.
            holder.mJoinBtn.setVisibility(View.GONE);
            holder.mLikeBtn.setVisibility(View.GONE);
        }else{
            // The like button is made visible again because an owner row recycled into this view
            // would have hidden it; the join button's visibility is set in each branch below.
            holder.mLikeBtn.setVisibility(View.VISIBLE);
            // A null or empty pageType uses join/joined/pending labels, and any other value uses
            // the add-fans labels.
            if(detailInfo.getPages().pageType == null || detailInfo.getPages().pageType.length() == 0) {
                // A followed page hides the join button but still sets its joined look, so the
                // button state stays consistent if it is shown later.
                if (detailInfo.getPages().isFollowed) {
                    holder.mJoinBtn.setVisibility(View.GONE);
                    holder.mJoinBtn.setText(context.getString(R.string.joined));
                    holder.mJoinBtn.setBackgroundResource(R.drawable.button_join_cornerred);
                    holder.mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    // isOpenOfficialPage is a nullable Boolean; null counts as not official, so
                    // the join button is shown.
                    if(detailInfo.getPages().isOpenOfficialPage != null && detailInfo.getPages().isOpenOfficialPage)
                        holder.mJoinBtn.setVisibility(View.GONE);
                    else
                        holder.mJoinBtn.setVisibility(View.VISIBLE);
                    // A pending request shows grey "pending" with white text, and otherwise the
                    // button shows "join" in orange text on the unjoined background.
                    if (detailInfo.getPages().isRequested) {
                        holder.mJoinBtn.setText(context.getString(R.string.pending));
                        holder.mJoinBtn.setBackgroundResource(R.drawable.button_cornerred_grey);
                        holder.mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        holder.mJoinBtn.setText(context.getString(R.string.join));
                        holder.mJoinBtn.setBackgroundResource(R.drawable.button_unjoin_cornerred);
                        holder.mJoinBtn.setTextColor(Color.parseColor("#e98210"));
                    }
                }
            }else{
                // Same visibility and state rules as untyped pages, only with fan labels.
                if (detailInfo.getPages().isFollowed) {

                    holder.mJoinBtn.setVisibility(View.GONE);
                    holder.mJoinBtn.setText(context.getString(R.string.gb_added_fans));
                    holder.mJoinBtn.setBackgroundResource(R.drawable.button_join_cornerred);
                    holder.mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    if(detailInfo.getPages().isOpenOfficialPage != null && detailInfo.getPages().isOpenOfficialPage)
                        holder.mJoinBtn.setVisibility(View.GONE);
                    else
                        holder.mJoinBtn.setVisibility(View.VISIBLE);
                    if (detailInfo.getPages().isRequested) {
                        holder.mJoinBtn.setText(context.getString(R.string.pending));
                        holder.mJoinBtn.setBackgroundResource(R.drawable.button_cornerred_grey);
                        holder.mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        holder.mJoinBtn.setText(context.getString(R.string.gb_add_fans));
                        holder.mJoinBtn.setBackgroundResource(R.drawable.button_unjoin_cornerred);
                        holder.mJoinBtn.setTextColor(Color.parseColor("#e98210"));
                    }
                }
            }
        }

        // The like icon is set even for owner rows, where the button is hidden.
        if (detailInfo.getPages().isLiked) {
            holder.mLikeBtn.setImageResource(R.mipmap.ic_pages_discovery_liked);
        } else {
            holder.mLikeBtn.setImageResource(R.mipmap.ic_pages_discovery_like);
        }

        // All three listeners are replaced on every bind so they carry this row's positions and
        // not those of the row the view last showed.
        holder.mJoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickJoin(groupPosition, childPosition);
            }
        });

        holder.mLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLike(groupPosition, childPosition);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(groupPosition, childPosition);
            }
        });

        return view;
    }

    public int getChildrenCount(int groupPosition) {
        ArrayList<JoinedLikedListDetailInfo> childList = groupList.get(groupPosition).getDetailList();
        return childList.size();
    }

    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    public int getGroupCount() {
        return groupList.size();
    }

    public long getGroupId(int groupPosition) {
        return  groupPosition;
    }

    /**
     * Group views are reused whenever non-null, with no tag check, and the name view is looked up
     * again on each bind; inflation here goes through the system inflater service, not mInflater.
     */
    public View getGroupView(int groupPosition, boolean isLastChild, View view, ViewGroup parent) {

        JoinedLikedListHeaderInfo  headerInfo = (JoinedLikedListHeaderInfo) getGroup(groupPosition);
        if (view == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inf.inflate(R.layout.item_joined_liked_list_group, null);
        }

        TextView groupName = (TextView) view.findViewById(R.id.groupname);
        groupName.setText(headerInfo.getGroupName());
        return view;
    }

    /**
     * IDs are positions and change when the list changes, so they are not declared stable.
     */
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Child rows report as selectable; the row click listener set in getChildView forwards clicks
     * to onViewClick.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The three hooks receive positions only, and the subclass looks up the page through getChild
     * and updates the shared list itself.
     */
    public abstract void onClickJoin(int groupPosition, int childPosition);
    public abstract void onLike(int groupPosition, int childPosition);
    public abstract void onViewClick(int groupPosition, int childPosition);
}
