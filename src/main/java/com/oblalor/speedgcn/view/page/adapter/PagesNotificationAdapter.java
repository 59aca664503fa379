/*
 * Shows page activity notifications as rows with the acting user's avatar, name, date and a
 * message chosen from the notification's action code. The action constants select one string
 * resource each, and a JOINED item with an acceptUser uses a two-name message. Tapping a row does
 * something only for COMMENTED items: it opens PageCommentListActivity with extras taken from the
 * feed item, and adds page type and group id for some video feeds. Unlike the other page adapters,
 * the avatar load uses no signature and no round transform.
 */
package com.oblalor.speedgcn.view.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JNotificationList;
import com.oblalor.speedgcn.view.socialfeed.PageCommentListActivity;

import java.util.List;

public class PagesNotificationAdapter extends ArrayAdapter<JNotificationList> {
	/**
	 * These values are compared with uri.action, both in the message switch and in the click
	 * handler.
	 */
	public static final String ACTION_JOINED = "JOINED";
	public static final String ACTION_LIKED = "LIKED";
	public static final String ACTION_PAGELIKED = "PAGELIKED";
	public static final String ACTION_SHARED = "SHARED";
	public static final String ACTION_COMMENTED = "COMMENTED";
	private LayoutInflater mInflater;
    MyApplication getData;
    SaveData saveData;
    private static final float GESTURE_THRESHOLD_DIP = 12.0f;
	Context context;
	final float scale = getContext().getResources().getDisplayMetrics().density;

	public PagesNotificationAdapter(Context context, List<JNotificationList> uris) {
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
		convertView = mInflater.inflate(R.layout.item_pages_notificationlist,
		null);
		holder.mUserAvatar = (CircleImageView) convertView
				.findViewById(R.id.avatar);
        holder.mUserName = (TextView) convertView.findViewById(R.id.username);
		holder.mDate = (TextView) convertView.findViewById(R.id.date);
		holder.mNotification = (TextView) convertView.findViewById(R.id.notification);
        LoadResImage.resizeImageView(holder.mUserAvatar,getData.getAvatarSize(),getData.getAvatarSize());

		convertView.setTag(holder);
	}
	else {
		holder = (ViewHolder) convertView.getTag();
		}
	final JNotificationList uri = getItem(position);

	// Each row loads the notifying user's avatar.
	Glide.with(context)
			.load(Service.getUserIconAbsoluteUrl(uri.user.userID) + "/" + getData.getAvatarSize())
            .placeholder(R.mipmap.placeholder_user).centerCrop()
            .crossFade()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(holder.mUserAvatar);

    holder.mUserName.setText(uri.user.displayName);

    holder.mDate.setText(getData.getPostDate(uri.createdDate));

    // A switch on a String compares with equals, and a null action throws NullPointerException; an
    // action that matches no case leaves mNotification as it was.
    switch (uri.action) {
		case ACTION_LIKED:
			holder.mNotification.setText(context.getString(R.string.activity_action_liked,uri.user.displayName));
			break;
		case ACTION_COMMENTED:
			holder.mNotification.setText(context.getString(R.string.activity_action_commented,uri.user.displayName));
			break;
		case ACTION_JOINED:
			// When acceptUser is set, the format receives the acceptUser's name first and the
			// notifying user's name second; otherwise it receives only the notifying user's name.
			if (uri.acceptUser != null){
				holder.mNotification.setText(context.getString(R.string.activity_action_accept_join,uri.acceptUser.displayName, uri.user.displayName));
			}else {
				holder.mNotification.setText(context.getString(R.string.activity_action_joined,uri.user.displayName));
			}
			break;
		case ACTION_PAGELIKED:
			holder.mNotification.setText(context.getString(R.string.activity_action_pageliked,uri.user.displayName));
			break;
		case ACTION_SHARED:
			holder.mNotification.setText(context.getString(R.string.activity_action_shared,uri.user.displayName));
			break;
	}
	// The listener is set on the whole row on every bind, so it captures this row's uri and
	// position.
	convertView.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // Every action other than COMMENTED falls through, so tapping those rows does nothing.
        if (uri.action.equals(ACTION_COMMENTED)) {
            // Without a feed there is no id or count to pass, so the tap is ignored.
            if (uri.feed == null) {
                return;
            }
            // typed pages the user doesn't follow can't be opened
            try {
            // Because of the trim, a pageType of only spaces counts as untyped and does not block
            // opening.
            if ((uri.feed.page.pageType != null && uri.feed.page.pageType.trim().length() != 0) && (!uri.feed.page.isFollowed)){
            	return;
			}
			}catch (Exception e){
			}
            // If the page is missing, the check above throws, the exception is ignored, and
            // the activity still opens.
            final Intent intent = new Intent();
            intent.setClass(context, PageCommentListActivity.class);
            // This is the row index in this adapter's list.
            intent.putExtra("position", position);
            try {
                // When the page or its id is null, the extra is simply left out.
                intent.putExtra("EXTRA_PAGE_ID", uri.feed.page.id.toString());
            }catch(Exception e){
			}
			// The feed's own id is sent under the key commentId.
			intent.putExtra("commentId", String.valueOf(uri.feed.id));
            intent.putExtra("likeCount", uri.feed.likeCount);
            intent.putExtra("isLiked", uri.feed.isLiked);
            try {
				// Only for feed type 3 with a non-null submitVideoStatus; if the page is null, the
				// first putExtra throws and neither extra is added.
				if (uri.feed.feedType == 3 && uri.feed.submitVideoStatus != null) {
					intent.putExtra("pageType", uri.feed.page.pageType);
					intent.putExtra("EXTRA_GROUP_ID", saveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));
				}
			}catch (Exception e){
			}
            // The adapter's context is an Activity (the constructor casts it to one), so the
            // activity can be started without a new-task flag.
            context.startActivity(intent);
        }
    }
});
	return convertView;
}

class Clickable extends ClickableSpan implements View.OnClickListener {
        public Clickable(View.OnClickListener l) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#B9B0B0"));
            // dp to pixels, rounded: at scale 2.0, 12 × 2 + 0.5 = 24.5, which becomes 24.
            int textSize = (int) (GESTURE_THRESHOLD_DIP*scale + .5f);
            ds.setTextSize(textSize);
            ds.setUnderlineText(false);
        }

        public void onClick(View v) {
        }
    }
	private static class ViewHolder {
		TextView mUserName,mNotification,mDate;
		CircleImageView mUserAvatar;
	}
}
