/*
 * Shows page search results as rows with the page icon, its name, a line of like and member
 * counts, a join button and a like button. A non-empty pageType switches both the count line and
 * the join labels to their gb_ variants. Pages owned by the stored user hide both buttons. For
 * other pages, the follow, request and official-page flags decide the join button's visibility,
 * label and colours. Taps go by position to the abstract onClickJoin and onLike.
 */
package com.oblalor.speedgcn.view.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JPages;

import java.util.List;

public abstract class SearchPagesAdapter extends ArrayAdapter<JPages> {
	private LayoutInflater mInflater;
	MyApplication getData;
	SaveData saveData;
	Context context;
	public SearchPagesAdapter(Context context, List<JPages> uris) {
		super(context, 0, uris);
		this.context = context;
		saveData = new SaveData(context);
		mInflater = ((Activity) context).getLayoutInflater();
		getData = (MyApplication) context.getApplicationContext();
	}

	public View getView(final int position, View convertView,
						final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			// first time to load thie page, create new Holder
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_search_pages,
					null);
			holder.mPagesIcon = (CircleImageView) convertView
					.findViewById(R.id.pages_icon);
			holder.mPagesName = (TextView) convertView.findViewById(R.id.pages_name);
            holder.mLikeAndJoin = (TextView) convertView.findViewById(R.id.like_and_join);
            holder.mJoinBtn = (TextView) convertView.findViewById(R.id.join_btn);
            holder.mLikeBtn = (ImageView) convertView.findViewById(R.id.like_btn);

            LoadResImage.resizeImageView(holder.mPagesIcon,getData.getAvatarSize(),getData.getAvatarSize());

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JPages uri = getItem(position);

		// The icon URL is the page image URL plus "/" and the avatar size; with no signature, the
		// cache is keyed on that URL alone.
		Glide.with(context)
				.load(Service.getImageUrl(uri.accountImage) + "/" +
						getData.getAvatarSize())
				.centerCrop()
				.placeholder(R.mipmap.place_holder_pages)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(holder.mPagesIcon);

		holder.mPagesName.setText(uri.accountName);

        // This test trims pageType but the button test below does not, so a pageType of only
        // spaces gets the like_and_join text here and the gb_ button labels below.
        if (uri.pageType != null && uri.pageType.trim().length() != 0){
            // Both formats receive likeCount first and memberCount second.
            holder.mLikeAndJoin.setText(context.getString(R.string.gb_like_and_fans, uri.likeCount, uri.memberCount));
        }else {
            holder.mLikeAndJoin.setText(context.getString(R.string.like_and_join, uri.likeCount, uri.memberCount));
        }

        // The page's users.userID must be non-null; when it equals the stored PREF_USER_ID, the
        // page belongs to the current user and neither button is shown.
        if (uri.users.userID.equals(saveData.getStringData("PREF_USER_ID"))){
            holder.mJoinBtn.setVisibility(View.GONE);
            holder.mLikeBtn.setVisibility(View.GONE);
        }else {
            // The like button shows on every page not owned by the user, whatever its follow
            // state.
            holder.mLikeBtn.setVisibility(View.VISIBLE);
            if (uri.pageType != null && uri.pageType.length() != 0){
                // A followed page hides the join button, but the text, background and colour are
                // still applied to the hidden view.
                if (uri.isFollowed) {
                    holder.mJoinBtn.setVisibility(View.GONE);
                    holder.mJoinBtn.setText(context.getString(R.string.gb_added_fans));
                    holder.mJoinBtn.setBackgroundResource(R.drawable.button_join_cornerred);
                    holder.mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
                }else {
                    // isOpenOfficialPage is a nullable Boolean; the null check guards the
                    // unboxing, and null counts as not open.
                    if (uri.isOpenOfficialPage != null && uri.isOpenOfficialPage) {
                        holder.mJoinBtn.setVisibility(View.GONE);
                    }else {
                        holder.mJoinBtn.setVisibility(View.VISIBLE);
                    }
                    // isRequested picks the pending style or the add style whether or not the
                    // button is visible; for example, a requested open official page stays hidden
                    // but still gets the pending label.
                    if (uri.isRequested) {
                        holder.mJoinBtn.setText(context.getString(R.string.pending));
                        holder.mJoinBtn.setBackgroundResource(R.drawable.button_cornerred_grey);
                        holder.mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
                    }else {
                        holder.mJoinBtn.setText(context.getString(R.string.gb_add_fans));
                        holder.mJoinBtn.setBackgroundResource(R.drawable.button_unjoin_cornerred);
                        holder.mJoinBtn.setTextColor(Color.parseColor("#e98210"));
                    }
                }
            }else {
                // Untyped pages follow the same rules with the joined and join labels.
                if (uri.isFollowed) {
                    holder.mJoinBtn.setVisibility(View.GONE);
                    holder.mJoinBtn.setText(context.getString(R.string.joined));
                    holder.mJoinBtn.setBackgroundResource(R.drawable.button_join_cornerred);
                    holder.mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
                }else {
                    if (uri.isOpenOfficialPage != null && uri.isOpenOfficialPage) {
                        holder.mJoinBtn.setVisibility(View.GONE);
                    }else {
                        holder.mJoinBtn.setVisibility(View.VISIBLE);
                    }
                    if (uri.isRequested) {
                        holder.mJoinBtn.setText(context.getString(R.string.pending));
                        holder.mJoinBtn.setBackgroundResource(R.drawable.button_cornerred_grey);
                        holder.mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
                    }else {
                        holder.mJoinBtn.setText(context.getString(R.string.join));
                        holder.mJoinBtn.setBackgroundResource(R.drawable.button_unjoin_cornerred);
                        holder.mJoinBtn.setTextColor(Color.parseColor("#e98210"));
                    }
                }
            }
        }

        // The like icon is set on both branches, because recycled rows keep the previous image.
        if (uri.isLiked){
            holder.mLikeBtn.setImageResource(R.mipmap.ic_pages_liked);
        }else {
            holder.mLikeBtn.setImageResource(R.mipmap.ic_pages_like);
        }

        // The listeners are rebound on every bind so the captured position belongs to this row.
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

        // A TextView's marquee scrolls only while the view is selected, so the name is selected on
        // every bind.
        holder.mPagesName.setSelected(true);

		return convertView;
	}
	/**
	 * The positions index this adapter's list; the subclass looks up the JPages item with getItem.
	 */
	public abstract void onClickJoin(int position);
    public abstract void onLike(int position);
	public abstract void onViewClick(int position);
	/**
	 * Caches the child views so that lookups happen once per inflated row.
	 */
	private static class ViewHolder {
		TextView mPagesName,mJoinBtn,mLikeAndJoin;
		ImageView mLikeBtn;
		CircleImageView mPagesIcon;
	}
}
