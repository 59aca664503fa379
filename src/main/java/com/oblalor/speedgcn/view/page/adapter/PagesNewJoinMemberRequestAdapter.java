/*
 * Shows each pending request to join a page as a list row with the requester's avatar, name,
 * request time, a "wants to join" sentence, and accept and reject buttons. Each row is inflated
 * once, and its child views are cached in a ViewHolder stored as the view's tag, so a recycled row
 * only rebinds data. Whether the buttons show depends on the application-wide canApproveMember
 * flag, read on every bind. Taps are passed back by row position to onAccept and onReject, which a
 * subclass must supply.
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
import com.oblalor.speedgcn.model.json.JPageJoinRequests;

import java.util.List;

public abstract class PagesNewJoinMemberRequestAdapter extends ArrayAdapter<JPageJoinRequests> {
	private LayoutInflater mInflater;
    MyApplication getData;
    SaveData saveData;
    private static final float GESTURE_THRESHOLD_DIP = 12.0f;
	Context context;
	/**
	 * Field initializers run after super(context, 0, uris) returns, so getContext() already holds
	 * the context here; density converts dp to pixels.
	 */
	final float scale = getContext().getResources().getDisplayMetrics().density;
	public PagesNewJoinMemberRequestAdapter(Context context, List<JPageJoinRequests> uris) {
		super(context, 0, uris);
		this.context = context;
		saveData = new SaveData(context);
		// The cast requires the adapter to be built with an Activity; any other Context throws
		// ClassCastException here.
		mInflater = ((Activity) context).getLayoutInflater();
        // Requires the app's Application class to be MyApplication; it supplies the avatar size,
        // the date formatting and the permission flags.
        getData = (MyApplication) context.getApplicationContext();
	}

	public View getView(final int position, View convertView,
	final ViewGroup parent) {
	ViewHolder holder;
	// A recycled view without a tag is treated as new, so the cast in the else branch only ever
	// sees holders set up below.
	if (convertView == null || convertView.getTag() == null) {
	// first time to load thie page, create new Holder
		holder = new ViewHolder();
		// With a null parent, the layout_* attributes on the XML root are not applied against the
		// list.
		convertView = mInflater.inflate(R.layout.item_pages_new_join_member_request,
		null);
		holder.mUserAvatar = (CircleImageView) convertView
				.findViewById(R.id.avatar);
        holder.mUserName = (TextView) convertView.findViewById(R.id.username);
		holder.mDate = (TextView) convertView.findViewById(R.id.date);
		holder.mDescription = (TextView) convertView.findViewById(R.id.description);
		holder.mAcceptBtn = (TextView) convertView.findViewById(R.id.accept_btn);
		holder.mRejectBtn = (TextView) convertView.findViewById(R.id.reject_btn);

        // Sizing happens only when the row is inflated, because every row uses the same avatar
        // size.
        LoadResImage.resizeImageView(holder.mUserAvatar,getData.getAvatarSize(),getData.getAvatarSize());

		convertView.setTag(holder);
	}
	else {
		holder = (ViewHolder) convertView.getTag();
		}
	// The item is fetched again on every call, whether or not the view is recycled, so the row
	// always shows the current list entry.
	final JPageJoinRequests uri = getItem(position);

	// The URL is the user's icon URL plus "/" and the avatar size. The signature is the avatar's
	// date, so a new date gives a new cache key, while the same date reuses the copy that
	// DiskCacheStrategy.ALL keeps on disk.
	Glide.with(context)
			.load(Service.getUserIconAbsoluteUrl(uri.user.userID) + "/" +
                    getData.getAvatarSize())
			.signature(new StringSignature(
					uri.user.avatar.date))
			.placeholder(R.mipmap.placeholder_user).centerCrop()
			.crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
			.transform(new GlideRoundTransform(context, 10))
			.into(holder.mUserAvatar);

    holder.mUserName.setText(uri.user.displayName);

    holder.mDate.setText(getData.getPostDate(uri.requestedOn));

    holder.mDescription.setText(context.getString(R.string.want_to_join_your_pages, uri.user.displayName));

    // Both visibility states are set on every bind, because a recycled row would otherwise keep
    // the previous row's buttons.
    if (getData.canApproveMember){
        holder.mAcceptBtn.setVisibility(View.VISIBLE);
        holder.mRejectBtn.setVisibility(View.VISIBLE);
    }else {
		holder.mAcceptBtn.setVisibility(View.GONE);
		holder.mRejectBtn.setVisibility(View.GONE);
    }
	// The listeners are replaced on each bind so the captured position matches this row rather
	// than the row the view was first built for.
	holder.mAcceptBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onAccept(position);
        }
    });
	holder.mRejectBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onReject(position);
        }
    });
	return convertView;
}
	/**
	 * The position is an index into this adapter's list, so the subclass can look the request up
	 * with getItem.
	 */
	public abstract void onAccept(int position);
	public abstract void onReject(int position);
	/**
	 * Holds the looked-up child views so that findViewById runs once per inflated row.
	 */
	private static class ViewHolder {
		TextView mUserName,mDescription,mDate,mAcceptBtn,mRejectBtn;
		CircleImageView mUserAvatar;
	}

	class Clickable extends ClickableSpan implements View.OnClickListener {
        public Clickable(View.OnClickListener l) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#B9B0B0"));
            // 12 dp becomes pixels, and adding 0.5 before the int cast rounds to nearest; at scale
            // 2.0 that is 24.5, which becomes 24, and at 1.5 it is 18.5, which becomes 18.
            int textSize = (int) (GESTURE_THRESHOLD_DIP*scale + .5f);
            ds.setTextSize(textSize);
            ds.setUnderlineText(false);
        }

        public void onClick(View v) {
        }
    }
}
