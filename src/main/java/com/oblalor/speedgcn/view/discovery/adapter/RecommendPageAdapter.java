/*
 * Fills the rows of a list of recommended pages, each with an icon, name, description, like and
 * member counts, a join button and a like button. getView reuses the ViewHolder kept as the row's
 * tag and fills it from the JPages at that position. It hides both buttons when the page's user id
 * matches the one stored under PREF_USER_ID. Taps go to onClickJoin and onLike, which a subclass
 * implements. The constructor needs an Activity context and a MyApplication application to get the
 * inflater and the avatar size.
 */
package com.oblalor.speedgcn.view.discovery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JPages;

import java.util.List;

public abstract class RecommendPageAdapter extends ArrayAdapter<JPages> {

    private LayoutInflater mInflater;
    Context context;
    MyApplication getData;
    SaveData saveData;

    public RecommendPageAdapter(Context context, List<JPages> pagesList) {
        super(context, 0, pagesList);
        this.context = context;
        saveData = new SaveData(context);
        mInflater = ((Activity) context).getLayoutInflater();
        getData=(MyApplication) context.getApplicationContext();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows without a holder tag are inflated anew rather than reused, and the icon is sized
        // only at that point.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_recommend_pages, null);
            holder = new ViewHolder(convertView);

            LoadResImage.resizeImageView(holder.mPagesIcon, getData.getAvatarSize(),getData.getAvatarSize());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JPages pages = getItem(position);

        holder.mPagesName.setText(pages.accountName);
        holder.mPagesDescription.setText(pages.intro);

        // Both counts go into one string; for example, 12 likes and 5 members pass 12 and 5 to the
        // like_and_join resource.
        holder.mLikeAndJoin.setText(context.getString(R.string.like_and_join, pages.likeCount, pages.memberCount));

        // The avatar size is appended to the image URL as its last path segment, so a size of 120
        // requests the base URL plus "/120".
        Glide.with(context).load(Service.getImageUrl(pages.accountImage)+"/"+getData.getAvatarSize())
                .centerCrop()
                .placeholder(R.mipmap.place_holder_pages)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, 10))
                .into(holder.mPagesIcon);

        String userId=pages.users.userID;
        String currentUserId= SaveData.getStringData("PREF_USER_ID");
        // The page's owner gets neither button. Everyone else always sees the like button, and the
        // join button's state comes from isFollowed and isRequested.
        if (userId.equals(currentUserId)){

            holder.mJoinBtn.setVisibility(View.GONE);
            holder.mLikeBtn.setVisibility(View.GONE);

        } else {

            holder.mLikeBtn.setVisibility(View.VISIBLE);

            // A followed page hides the join button. An unfollowed one shows it, styled as pending
            // when isRequested is true and as join otherwise. Visibility is set in every branch so
            // a recycled row never keeps another page's state.
            if (pages.isFollowed) {
                holder.mJoinBtn.setVisibility(View.GONE);
                holder.mJoinBtn.setText(context.getString(R.string.joined));
                holder.mJoinBtn.setBackgroundResource(R.drawable.button_join_cornerred);
                holder.mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.mJoinBtn.setVisibility(View.VISIBLE);
                if (pages.isRequested) {
                    holder.mJoinBtn.setText(context.getString(R.string.pending));
                    holder.mJoinBtn.setBackgroundResource(R.drawable.button_cornerred_grey);
                    holder.mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    holder.mJoinBtn.setText(context.getString(R.string.join));
                    holder.mJoinBtn.setBackgroundResource(R.drawable.button_unjoin_cornerred);
                    holder.mJoinBtn.setTextColor(Color.parseColor("#e98210"));
                }
            }
        }

        // The like icon is set even on the owner's page, where the like button is hidden.
        if (pages.isLiked) {
            holder.mLikeBtn.setImageResource(R.mipmap.ic_pages_discovery_liked);
        } else {
            holder.mLikeBtn.setImageResource(R.mipmap.ic_pages_discovery_like);
        }

        // Listeners are replaced on every call so taps report the current position of a recycled
        // row.
        holder.mJoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickJoin(position);
            }
        });
        holder.mLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLike(position);
            }
        });

        // A TextView with marquee ellipsizing scrolls only while it is selected or focused;
        // selecting it here lets a long name scroll inside a list row.
        holder.mPagesName.setSelected(true);

        return convertView;
    }

    public abstract void onClickJoin(int position);
    public abstract void onLike(int position);

    static class ViewHolder {

        @Bind(R.id.pages_icon)
        CircleImageView mPagesIcon;
        @Bind(R.id.pages_name)
        TextView mPagesName;
        @Bind(R.id.pages_description)
        TextView mPagesDescription;
        @Bind(R.id.like_and_join)
        TextView mLikeAndJoin;
        @Bind(R.id.join_btn)
        TextView mJoinBtn;
        @Bind(R.id.like_btn)
        ImageView mLikeBtn;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
