/*
 * Lists the users who liked or joined a page, built from PagesUserLikeJoinSQL rows, each with an
 * avatar, a name, an optional date and an optional kick button. It recycles rows through a tagged
 * ViewHolder in the same way as the other page adapters. The kick button shows only if the
 * constructor flag, the application's canBlockMember permission and the row's user check all pass;
 * otherwise it is hidden. A kick tap calls the abstract kickUser with the row position.
 */
package com.oblalor.speedgcn.view.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.PagesUserLikeJoinSQL;

import java.util.Date;
import java.util.List;

public abstract class PagesNewLikeAndJoinAdapter extends ArrayAdapter<PagesUserLikeJoinSQL> {
	private LayoutInflater mInflater;
    MyApplication getData;
    SaveData saveData;
    private static final float GESTURE_THRESHOLD_DIP = 12.0f;
	Context context;
	/**
	 * Set once at construction; when it is false, every row hides the kick button whatever the
	 * user's permissions.
	 */
	boolean isDisplayKick;
	final float scale = getContext().getResources().getDisplayMetrics().density;
	public PagesNewLikeAndJoinAdapter(Context context, List<PagesUserLikeJoinSQL> uris, boolean isDisplayKick) {
		super(context, 0, uris);
		this.context = context;
		saveData = new SaveData(context);
		this.isDisplayKick = isDisplayKick;
		mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
	}

	public View getView(final int position, View convertView,
	final ViewGroup parent) {
	ViewHolder holder;
	if (convertView == null || convertView.getTag() == null) {
	// first time to load thie page, create new Holder
		holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.item_pages_user_join_like,
		null);
		holder.mUserAvatar = (CircleImageView) convertView
				.findViewById(R.id.avatar);
        holder.mUserName = (TextView) convertView.findViewById(R.id.username);
        holder.mKickBtn = (TextView) convertView.findViewById(R.id.kick_btn);
		holder.mDate = (TextView) convertView.findViewById(R.id.date);
        LoadResImage.resizeImageView(holder.mUserAvatar,getData.getAvatarSize(),getData.getAvatarSize());

		convertView.setTag(holder);
	}
	else {
		holder = (ViewHolder) convertView.getTag();
		}
	final PagesUserLikeJoinSQL uri = getItem(position);

		// The signature is the current time in milliseconds, so the cache key changes on almost
		// every bind and a cached avatar is rarely reused.
		Glide.with(context)
				.load(Service.getUserIconAbsoluteUrl(uri.userId) + "/" +
                        getData.getAvatarSize())
				.signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
				.placeholder(R.mipmap.placeholder_user).centerCrop()
				.crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideRoundTransform(context, 10))
				.into(holder.mUserAvatar);

    holder.mUserName.setText(uri.userName);

    // Any exception while building or formatting the date hides the date view instead of failing
    // the whole row.
    try {
        holder.mDate.setText(getData.getPostDate(new Date(uri.createdDate)));
        holder.mDate.setVisibility(View.VISIBLE);
    }catch (Exception e){
        holder.mDate.setVisibility(View.GONE);
    }

    // Every branch sets the button's visibility explicitly, because the row may be recycled with
    // the button shown.
    if (isDisplayKick){
        if (getData.canBlockMember){
            // If getData.pages, its users, or either user id is null, dereferencing it throws, and
            // the catch hides the button.
            try {
                // the page owner and the current user can't be kicked
                if (!getData.pages.users.userID.equals(uri.userId) && !uri.userId.equals(saveData.getStringData("PREF_USER_ID"))) {
                    holder.mKickBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.mKickBtn.setVisibility(View.GONE);
                }
            }catch (Exception e){
                holder.mKickBtn.setVisibility(View.GONE);
            }
        }else {
            holder.mKickBtn.setVisibility(View.GONE);
            }
    }else {
        holder.mKickBtn.setVisibility(View.GONE);
    }

	// The listener is attached even when the button is hidden; a GONE view receives no taps, so
	// only visible buttons can call kickUser.
	holder.mKickBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            kickUser(position);
        }
    });

	return convertView;
}


	/**
	 * The position indexes this adapter's list, so the subclass can read the user with getItem.
	 */
	public abstract void kickUser(int position);
class Clickable extends ClickableSpan implements View.OnClickListener {
        public Clickable(View.OnClickListener l) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#B9B0B0"));
            // Same dp-to-pixel rounding: at scale 3.0 the result is 36.5, which becomes 36 pixels.
            int textSize = (int) (GESTURE_THRESHOLD_DIP*scale + .5f);
            ds.setTextSize(textSize);
            ds.setUnderlineText(false);
        }

        public void onClick(View v) {
        }
    }
	private static class ViewHolder {
		TextView mUserName,mDate,mKickBtn;
		CircleImageView mUserAvatar;
	}
}
