/*
 * Binds each JPageInviteRequest to a row of item_pages_invite, keeping a ViewHolder in the row's
 * tag so recycled rows skip the view lookups. getView draws the icon, name, date and inviter line,
 * then sets the accept label and the reject visibility from pages.isFollowed. It hands row, accept
 * and reject taps to three abstract methods by position. Subclasses own the list and the actions,
 * so after changing an item they must have the adapter redraw for the buttons to follow.
 */
package com.oblalor.speedgcn.view.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JPageInviteRequest;

import java.util.List;

/**
 * Lists the page invitations the signed-in user has received: the page's icon and name, who
 * invited and when, with a join (accept) and a reject button. Once accepted (pages.isFollowed) the
 * join button reads "joined" and opens the page, and reject is hidden. Subclasses decide what each
 * tap does.
 */
public abstract class PagesInviteAdapter extends ArrayAdapter<JPageInviteRequest> {
	private LayoutInflater mInflater;
	MyApplication getData;
	Context context;

	public PagesInviteAdapter(Context context, List<JPageInviteRequest> uris) {
		// Resource 0 is passed because getView is overridden and inflates its own layout, so the
		// base class never inflates a row.
		super(context, 0, uris);
		this.context = context;
		// The context must be an Activity, otherwise this cast throws.
		mInflater = ((Activity) context).getLayoutInflater();
		getData = (MyApplication) context.getApplicationContext();
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		// A view without a holder tag is treated as new and inflated, so it is never misread as
		// one of these rows.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_pages_invite, null);
			holder.mPagesIcon = (ImageView) convertView.findViewById(R.id.pages_icon);
			holder.mPagesName = (TextView) convertView.findViewById(R.id.pages_name);
			holder.mDate = (TextView) convertView.findViewById(R.id.date);
			holder.mDescription = (TextView) convertView.findViewById(R.id.description);
			holder.mAcceptBtn = (TextView) convertView.findViewById(R.id.join_btn);
			holder.mRejectBtn = (TextView) convertView.findViewById(R.id.reject_btn);
			// Sized once at inflation; a recycled row keeps the size it was given.
			LoadResImage.resizeImageView(holder.mPagesIcon, getData.getAvatarSize(), getData.getAvatarSize());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JPageInviteRequest uri = getItem(position);

		// The URL is the image URL plus "/" and the avatar size, so a size of 120 gives ".../120".
		// The pages placeholder shows until the image arrives.
		Glide.with(context)
				.load(Service.getImageUrl(uri.pages.accountImage) + "/" + getData.getAvatarSize())
				.placeholder(R.mipmap.place_holder_pages).centerCrop()
				.crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideRoundTransform(context, 10))
				.into(holder.mPagesIcon);

		holder.mPagesName.setText(uri.pages.accountName);
		// requestedOn is used first, then requestDate, and a blank string when both are null.
		holder.mDate.setText(uri.requestedOn != null ? getData.getPostDate(uri.requestedOn)
				: uri.requestDate != null ? getData.getPostDate(uri.requestDate) : "");
		// With no inviter the line is hidden; both branches set visibility because rows are
		// reused.
		if (uri.user != null) {
			holder.mDescription.setVisibility(View.VISIBLE);
			holder.mDescription.setText(context.getString(R.string.invite_you_to_join_pages, uri.user.displayName));
		} else {
			holder.mDescription.setVisibility(View.GONE);
		}

		// A recycled row keeps the previous state, so both branches set every button.
		if (uri.pages.isFollowed != null && uri.pages.isFollowed) {
			holder.mAcceptBtn.setText(R.string.joined);
			holder.mRejectBtn.setVisibility(View.GONE);
		} else {
			holder.mAcceptBtn.setText(R.string.join);
			holder.mRejectBtn.setVisibility(View.VISIBLE);
		}

		// Listeners are replaced on each bind so that a recycled row reports its current position,
		// not the one it was built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onViewClick(position);
			}
		});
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
	 * The position indexes this adapter, so getItem(position) returns the tapped invite.
	 */
	public abstract void onViewClick(int position);

	public abstract void onAccept(int position);

	public abstract void onReject(int position);

	private static class ViewHolder {
		ImageView mPagesIcon;
		TextView mPagesName, mDate, mDescription, mAcceptBtn, mRejectBtn;
	}
}
