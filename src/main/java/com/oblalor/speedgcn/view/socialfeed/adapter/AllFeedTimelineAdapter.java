package com.oblalor.speedgcn.view.socialfeed.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CustomScrollView;
import com.oblalor.speedgcn.custom.ui.MaterialRippleLayout;
import com.oblalor.speedgcn.custom.ui.TextProgressBar;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.DialogValidation;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.InternetChecking;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyAction;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SDService;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.emo.EmoticonEngine;
import com.oblalor.speedgcn.model.json.JPageJoinRequestsCover;
import com.oblalor.speedgcn.model.json.JPages;
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.JUser;
import com.oblalor.speedgcn.model.json.SocialFeedCovers;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.json.UserCovers;
import com.oblalor.speedgcn.view.gb.GBActivity;
import com.oblalor.speedgcn.view.gb.GBVideoCommentActivity;
import com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;
import com.oblalor.speedgcn.view.page.MyAdminPageActivity;
import com.oblalor.speedgcn.view.profile.ProfileSelfInfoActivity;
import com.oblalor.speedgcn.view.profile.UserNameCardActivity;
import com.oblalor.speedgcn.view.socialfeed.FeedStatus;
import com.oblalor.speedgcn.view.socialfeed.PageCommentListActivity;
import com.oblalor.speedgcn.view.socialfeed.SharedFeedUserListActivity;
import com.oblalor.speedgcn.view.socialfeed.VideoSteamingActivity;
import com.oblalor.speedgcn.view.socialfeed.ViewFeedPictureActivity;
import com.oblalor.speedgcn.view.socialfeed.broadcast.BroadcastCastomUserLevelActivity;
import com.oblalor.speedgcn.view.socialfeed.comment.LikedFeedUserListActivity;
import com.oblalor.speedgcn.view.socialfeed.event.EditEventActivity;
import com.oblalor.speedgcn.view.socialfeed.event.EventDetailActivity;
import com.oblalor.speedgcn.view.socialfeed.home.UserTimelineActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Subclasses supply the list-changing callbacks declared abstract further down; the adapter only
 * triggers them after a tap or a server reply. Rows come from the list handed to the constructor,
 * which is also kept in socialFeedList so that votePost can replace a post by its row index.
 */
public abstract class AllFeedTimelineAdapter extends ArrayAdapter<JSocialFeed> {

	/**
	 * Holder of the row currently being bound. Each getView call replaces it before binding, and
	 * setDisplayName reads its avatar view, so setDisplayName loads the right avatar only when it
	 * is called from inside the getView that set it.
	 */
	ViewHolder holder = null;

	/**
	 * Row kinds returned by getItemViewType. The two negative values mark the single high-score
	 * page row and the high-score users strip; TYPE_1 to TYPE_9 are the post layouts, each with
	 * its own inflation case and body case in getView.
	 */
	final int TYPE_HIGH_SCORE_USER = -2;
	final int TYPE_HIGH_SCORE_PAGE = -1;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;
	final int TYPE_4 = 3;
	final int TYPE_5 = 4;
	final int TYPE_6 = 5;
	final int TYPE_7 = 6;
	final int TYPE_8 = 7;
	final int TYPE_9 = 8;

	@Override
	public int getViewTypeCount() {
		return 11;
	}

	@Override
	public int getItemViewType(int position) {
		JSocialFeed feed = getItem(position);

		int TYPE = TYPE_2;
		switch (feed.feedType) {
		// Video feed type
		case 3:
			// A video post carrying a submitVideoStatus uses the group video layout, which has no
			// like, comment or share footer; any other video post uses the plain video layout.
			if (feed.submitVideoStatus != null) {

				// View for Golden Bell Video type View
				TYPE = TYPE_7;
			} else {

				// View for video type
				TYPE = TYPE_6;
			}
			break;

		// View for app type
		case 5:
			TYPE = TYPE_4;

			break;

		// View for Event type
		case 7:
			TYPE = TYPE_5;

			break;

		// View for Vote one option type
		case 8:
			TYPE = TYPE_8;

			break;

		// View for Vote multiple option type
		case 9:
			TYPE = TYPE_9;

			break;
		// The negative feed types are placeholder rows; their content is drawn from highScorePage
		// and highScoreUsers, not from the post's own fields.
		case -1:
			TYPE = TYPE_HIGH_SCORE_PAGE;
			break;
		case -2:
			TYPE = TYPE_HIGH_SCORE_USER;
			break;
		default:
			// Ordinary posts are split by media count, so medias has to be non-null for them. A
			// post with three images, for example, matches neither test and stays TYPE_2, the
			// multi-image layout.
			if (feed.medias.size() == 0) {

				// View with no image type
				TYPE = TYPE_1;
			} else if (feed.medias.size() == 1) {

				// View with one image type
				TYPE = TYPE_3;
			}
		}

		return TYPE;
	}

	/**
	 * Same list given to the constructor; votePost writes a server-updated post back into it at
	 * the row index the vote was sent from.
	 */
	List<JSocialFeed> socialFeedList = null;
	public Context context = null;

	GalleryUserAdapter galleryAdapter;
	private LayoutInflater mInflater;
	BuddySQL buddySQL;
	/**
	 * Application object used for screen and avatar sizes, post date text, cross-screen hand-over
	 * fields such as eventData, pages, medias and socialFeed, and the API timeout timer.
	 */
	private com.oblalor.speedgcn.model.MyApplication getData;
	/**
	 * Preference helper read for the signed-in user id and the chosen language; every ownership
	 * check in the adapter compares against the PREF_USER_ID it returns.
	 */
	SaveData saveData;
	SaveData save;
	/**
	 * Padding values computed once by getData.px2dip for 10 and 45; the share counter uses dip45
	 * as its left padding when the totals line is hidden and dip10 elsewhere.
	 */
	int dip10;
	int dip45;
	DialogValidation.BuyPackageDialogFragment buyPackageDialog;
	/**
	 * Turns emoticon codes in post and comment text into image spans; initialised once in the
	 * constructor and reused for every row.
	 */
	public com.oblalor.speedgcn.model.emo.EmoticonEngine emoEngine;
	/**
	 * Which feed screen hosts the adapter. It decides whether the comment screen is opened with
	 * delete allowed, and whether avatar taps do anything at all.
	 */
	public FeedStatus fs;
	/**
	 * Data for the single high-score page row. It is set from outside the adapter and changed in
	 * place by requestJoinPage and cancelJoinRequest before they redraw the list.
	 */
	public JPages highScorePage;
	/**
	 * Users shown in the horizontal high-score strip; when null the strip row is returned without
	 * rebuilding its cells.
	 */
	public List<JUser> highScoreUsers;
	PrettyTime p;

	/**
	 * Needs an Activity because the inflater is taken from it and because the dialogs and activity
	 * starts below use it as context. The shared progress dialog, the friend-selection dialog
	 * fragment and the emoticon engine are created here once, so the handlers attached to every
	 * row reuse them instead of building new ones per tap.
	 */
	public AllFeedTimelineAdapter(Activity context, List<JSocialFeed> uris,
			FeedStatus fs) {
		super(context, 0, uris);
		this.socialFeedList = uris;
		this.context = context;
		save = new SaveData(context);

		newFragment = new FireMissilesDialogFragment();
		mInflater = context.getLayoutInflater();
		saveData = new SaveData(context);
		getData = (MyApplication) context.getApplicationContext();

		dip10 = getData.px2dip(getContext(), 10);
		dip45 = getData.px2dip(getContext(), 45);
		emoEngine = new EmoticonEngine(context);
		emoEngine.emoInit();
		buyPackageDialog = new DialogValidation.BuyPackageDialogFragment();
		this.fs = fs;
		pd = new ProgressDialog(getContext());
		pd.setMessage(getContext().getString(R.string.loading));
		// The users strip starts at its left edge until its scroll listener records another
		// offset.
		currentScrollPosition = 0;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int type = getItemViewType(position);
		try {
			// reuse views
			if (convertView == null) {

				switch (type) {
				// The users strip only needs the container for user cells, a load-more button and
				// the horizontal scroller whose offset is remembered across binds.
				case TYPE_HIGH_SCORE_USER:
					convertView = mInflater.inflate(
							R.layout.item_social_new_feed_high_score_users,
							parent, false);

					holder = new ViewHolder();

					holder.mLoadMoreBtn = (RelativeLayout) convertView
							.findViewById(R.id.load_more_btn);
					holder.mUserList = (LinearLayout) convertView
							.findViewById(R.id.user_layout);
					holder.mScrollView = (CustomScrollView) convertView
							.findViewById(R.id.scroll_view);
					convertView.setTag(holder);

					break;

				case TYPE_HIGH_SCORE_PAGE:
					// The high-score page row has its own icon, name, category line and join
					// button; the icon is sized to the app avatar size once, at inflation.
					convertView = mInflater.inflate(
							R.layout.item_social_new_feed_high_score_page,
							parent, false);

					holder = new ViewHolder();

					holder.mHighScorePagePosition = (TextView) convertView
							.findViewById(R.id.position);
					holder.mHighScorePageIcon = (ImageView) convertView
							.findViewById(R.id.image);
					holder.mHighScorePageName = (TextView) convertView
							.findViewById(R.id.authorId);
					holder.mFollowBtn = (TextView) convertView
							.findViewById(R.id.follow_btn);

					LoadResImage.resizeImageView(holder.mHighScorePageIcon,
							getData.getAvatarSize(), getData.getAvatarSize());
					convertView.setTag(holder);
					break;
				case TYPE_1:

					// Text-only post layout. The post kinds after it repeat this lookup list and
					// add their own extra views, so any view used by the shared header and footer
					// passes has to exist under the same id in every post layout.
					convertView = mInflater.inflate(
							R.layout.item_social_new_feed, parent, false);

					holder = new ViewHolder();

					holder.mAuthor = (TextView) convertView
							.findViewById(R.id.authorId);
					holder.mUserIcon = (ImageView) convertView
							.findViewById(R.id.image);
					holder.mUserPostedAt = (TextView) convertView
							.findViewById(R.id.userPostedAt);
					holder.mLikeIcon = (ImageView) convertView
							.findViewById(R.id.likeIcon);
					holder.mOption = (ImageView) convertView
							.findViewById(R.id.option);
					holder.mLikeCount = (TextView) convertView
							.findViewById(R.id.likeCount);
					holder.mLikeIconFunction = (LinearLayout) convertView
							.findViewById(R.id.likeIconFunction);
					holder.mCommentCount = (TextView) convertView
							.findViewById(R.id.commentCount);
					holder.mCommentIcon = (MaterialRippleLayout) convertView
							.findViewById(R.id.commentIcon);
					holder.mMessageId = (TextView) convertView
							.findViewById(R.id.messageId);
					holder.mShare = (TextView) convertView
							.findViewById(R.id.share);
					holder.mShareCount = (TextView) convertView
							.findViewById(R.id.shareCount);

					holder.mCommentLayout = (RelativeLayout) convertView
							.findViewById(R.id.comment_layout);
					holder.mCommentUserIcon = (ImageView) convertView
							.findViewById(R.id.comment_avatar);
					holder.mCommentUserName = (TextView) convertView
							.findViewById(R.id.comment_username);
					holder.mCommentUserPostAt = (TextView) convertView
							.findViewById(R.id.comment_user_postat);
					holder.mCommentMsg = (TextView) convertView
							.findViewById(R.id.comment_msg);
					holder.mTotalLikeWithComment = (TextView) convertView
							.findViewById(R.id.total_like_with_comment);

					holder.mShareLayout = (MaterialRippleLayout) convertView
							.findViewById(R.id.share_layout);
					holder.mViewUserCount = (TextView) convertView
							.findViewById(R.id.view_user_count);
					holder.mBusiness = (TextView) convertView
							.findViewById(R.id.business);
					holder.mPosition = (TextView) convertView
							.findViewById(R.id.position);
					convertView.setTag(holder);
					break;

				case TYPE_2:
					// Multi-image post; viewImageUpdate is the container that the body pass
					// empties and refills with one ImageView per media.
					convertView = mInflater.inflate(
							R.layout.item_social_new_feed_post_image, parent,
							false);

					holder = new ViewHolder();

					holder.mAuthor = (TextView) convertView
							.findViewById(R.id.authorId);
					holder.mUserIcon = (ImageView) convertView
							.findViewById(R.id.image);
					holder.mUserPostedAt = (TextView) convertView
							.findViewById(R.id.userPostedAt);
					holder.mLikeIcon = (ImageView) convertView
							.findViewById(R.id.likeIcon);
					holder.mOption = (ImageView) convertView
							.findViewById(R.id.option);
					holder.mLikeCount = (TextView) convertView
							.findViewById(R.id.likeCount);
					holder.mLikeIconFunction = (LinearLayout) convertView
							.findViewById(R.id.likeIconFunction);

					holder.mCommentCount = (TextView) convertView
							.findViewById(R.id.commentCount);
					holder.mCommentIcon = (MaterialRippleLayout) convertView
							.findViewById(R.id.commentIcon);
					holder.mMessageId = (TextView) convertView
							.findViewById(R.id.messageId);
					holder.mShare = (TextView) convertView
							.findViewById(R.id.share);
					holder.mShareCount = (TextView) convertView
							.findViewById(R.id.shareCount);
					holder.mViewImageUpload = (LinearLayout) convertView
							.findViewById(R.id.viewImageUpdate);

					holder.mCommentLayout = (RelativeLayout) convertView
							.findViewById(R.id.comment_layout);
					holder.mCommentUserIcon = (ImageView) convertView
							.findViewById(R.id.comment_avatar);
					holder.mCommentUserName = (TextView) convertView
							.findViewById(R.id.comment_username);
					holder.mCommentUserPostAt = (TextView) convertView
							.findViewById(R.id.comment_user_postat);
					holder.mCommentMsg = (TextView) convertView
							.findViewById(R.id.comment_msg);
					holder.mTotalLikeWithComment = (TextView) convertView
							.findViewById(R.id.total_like_with_comment);
					holder.mShareLayout = (MaterialRippleLayout) convertView
							.findViewById(R.id.share_layout);
					holder.mBusiness = (TextView) convertView
							.findViewById(R.id.business);
					holder.mPosition = (TextView) convertView
							.findViewById(R.id.position);
					holder.mViewUserCount = (TextView) convertView
							.findViewById(R.id.view_user_count);
					convertView.setTag(holder);

					break;
				case TYPE_3:
					// Single-image post; it uses the same container id as the multi-image kind but
					// the body pass fills it with one full-width image.
					convertView = mInflater.inflate(
							R.layout.item_social_new_feed_single_image,
							parent, false);

					holder = new ViewHolder();

					holder.mAuthor = (TextView) convertView
							.findViewById(R.id.authorId);
					holder.mUserIcon = (ImageView) convertView
							.findViewById(R.id.image);
					holder.mUserPostedAt = (TextView) convertView
							.findViewById(R.id.userPostedAt);
					holder.mLikeIcon = (ImageView) convertView
							.findViewById(R.id.likeIcon);
					holder.mOption = (ImageView) convertView
							.findViewById(R.id.option);
					holder.mLikeCount = (TextView) convertView
							.findViewById(R.id.likeCount);
					holder.mLikeIconFunction = (LinearLayout) convertView
							.findViewById(R.id.likeIconFunction);
					holder.mCommentCount = (TextView) convertView
							.findViewById(R.id.commentCount);
					holder.mCommentIcon = (MaterialRippleLayout) convertView
							.findViewById(R.id.commentIcon);
					holder.mMessageId = (TextView) convertView
							.findViewById(R.id.messageId);
					holder.mShare = (TextView) convertView
							.findViewById(R.id.share);
					holder.mShareCount = (TextView) convertView
							.findViewById(R.id.shareCount);
					holder.mViewImageUpload = (LinearLayout) convertView
							.findViewById(R.id.viewImageUpdate);

					holder.mCommentLayout = (RelativeLayout) convertView
							.findViewById(R.id.comment_layout);
					holder.mCommentUserIcon = (ImageView) convertView
							.findViewById(R.id.comment_avatar);
					holder.mCommentUserName = (TextView) convertView
							.findViewById(R.id.comment_username);
					holder.mCommentUserPostAt = (TextView) convertView
							.findViewById(R.id.comment_user_postat);
					holder.mCommentMsg = (TextView) convertView
							.findViewById(R.id.comment_msg);
					holder.mTotalLikeWithComment = (TextView) convertView
							.findViewById(R.id.total_like_with_comment);
					holder.mShareLayout = (MaterialRippleLayout) convertView
							.findViewById(R.id.share_layout);
					holder.mBusiness = (TextView) convertView
							.findViewById(R.id.business);
					holder.mPosition = (TextView) convertView
							.findViewById(R.id.position);
					holder.mViewUserCount = (TextView) convertView
							.findViewById(R.id.view_user_count);
					convertView.setTag(holder);
					break;
				case TYPE_4:
					// App post layout, the only post layout whose feedBg view is looked up.
					convertView = mInflater.inflate(R.layout.item_social_new_feed_app,
							parent, false);

					holder = new ViewHolder();

					holder.mAuthor = (TextView) convertView
							.findViewById(R.id.authorId);
					holder.mUserIcon = (ImageView) convertView
							.findViewById(R.id.image);
					holder.mUserPostedAt = (TextView) convertView
							.findViewById(R.id.userPostedAt);
					holder.mLikeIcon = (ImageView) convertView
							.findViewById(R.id.likeIcon);
					holder.mOption = (ImageView) convertView
							.findViewById(R.id.option);
					holder.mLikeCount = (TextView) convertView
							.findViewById(R.id.likeCount);
					holder.mLikeIconFunction = (LinearLayout) convertView
							.findViewById(R.id.likeIconFunction);
					holder.mCommentCount = (TextView) convertView
							.findViewById(R.id.commentCount);
					holder.mCommentIcon = (MaterialRippleLayout) convertView
							.findViewById(R.id.commentIcon);
					holder.mMessageId = (TextView) convertView
							.findViewById(R.id.messageId);
					holder.mShare = (TextView) convertView
							.findViewById(R.id.share);
					holder.mShareCount = (TextView) convertView
							.findViewById(R.id.shareCount);
					holder.mFeedBg = (LinearLayout) convertView
							.findViewById(R.id.feedBg);

					holder.mCommentLayout = (RelativeLayout) convertView
							.findViewById(R.id.comment_layout);
					holder.mCommentUserIcon = (ImageView) convertView
							.findViewById(R.id.comment_avatar);
					holder.mCommentUserName = (TextView) convertView
							.findViewById(R.id.comment_username);
					holder.mCommentUserPostAt = (TextView) convertView
							.findViewById(R.id.comment_user_postat);
					holder.mCommentMsg = (TextView) convertView
							.findViewById(R.id.comment_msg);
					holder.mTotalLikeWithComment = (TextView) convertView
							.findViewById(R.id.total_like_with_comment);

					holder.mShareLayout = (MaterialRippleLayout) convertView
							.findViewById(R.id.share_layout);
					holder.mBusiness = (TextView) convertView
							.findViewById(R.id.business);
					holder.mPosition = (TextView) convertView
							.findViewById(R.id.position);
					convertView.setTag(holder);

					break;
				case TYPE_5:
					// Event post layout with a date line, address, cover image and a placeholder
					// block showing day and month.
					convertView = mInflater.inflate(
							R.layout.item_social_new_feed_event, parent, false);

					holder = new ViewHolder();

					holder.mAuthor = (TextView) convertView
							.findViewById(R.id.authorId);
					holder.mUserIcon = (ImageView) convertView
							.findViewById(R.id.image);
					holder.mUserPostedAt = (TextView) convertView
							.findViewById(R.id.userPostedAt);
					holder.mLikeIcon = (ImageView) convertView
							.findViewById(R.id.likeIcon);
					holder.mOption = (ImageView) convertView
							.findViewById(R.id.option);
					holder.mLikeCount = (TextView) convertView
							.findViewById(R.id.likeCount);
					holder.mLikeIconFunction = (LinearLayout) convertView
							.findViewById(R.id.likeIconFunction);
					holder.mCommentCount = (TextView) convertView
							.findViewById(R.id.commentCount);
					holder.mCommentIcon = (MaterialRippleLayout) convertView
							.findViewById(R.id.commentIcon);
					// In this layout the message field points at the title view, so the event name
					// is what the body pass writes into it.
					holder.mMessageId = (TextView) convertView
							.findViewById(R.id.title);
					holder.mShare = (TextView) convertView
							.findViewById(R.id.share);
					holder.mShareCount = (TextView) convertView
							.findViewById(R.id.shareCount);
					holder.userPostedImage = (ImageView) convertView
							.findViewById(R.id.userPostedImage);

					holder.mCommentLayout = (RelativeLayout) convertView
							.findViewById(R.id.comment_layout);
					holder.mCommentUserIcon = (ImageView) convertView
							.findViewById(R.id.comment_avatar);
					holder.mCommentUserName = (TextView) convertView
							.findViewById(R.id.comment_username);
					holder.mCommentUserPostAt = (TextView) convertView
							.findViewById(R.id.comment_user_postat);
					holder.mCommentMsg = (TextView) convertView
							.findViewById(R.id.comment_msg);

					holder.mEventOn = (TextView) convertView
							.findViewById(R.id.eventOn);
					holder.mDateTime = (TextView) convertView
							.findViewById(R.id.dateTime);
					holder.mAddress = (TextView) convertView
							.findViewById(R.id.address);
					holder.mTotalLikeWithComment = (TextView) convertView
							.findViewById(R.id.total_like_with_comment);

					holder.mEventInfo = (TextView) convertView
							.findViewById(R.id.eventInfo);
					holder.mEventPlaceHolder = (RelativeLayout) convertView
							.findViewById(R.id.event_placeholder);
					holder.mEventPlaceHolderDate = (TextView) convertView
							.findViewById(R.id.event_placeholder_date);
					holder.mEventPlaceHolderMonth = (TextView) convertView
							.findViewById(R.id.event_placeholder_month);

					holder.mShareLayout = (MaterialRippleLayout) convertView
							.findViewById(R.id.share_layout);
					holder.mBusiness = (TextView) convertView
							.findViewById(R.id.business);
					// Cover and placeholder are sized to full screen width by two fifths of it;
					// integer division runs first, so a 1080 px wide screen gives 1080/5 = 216,
					// times 2 = 432 px high.
					LoadResImage.resizeView(holder.mEventPlaceHolder,
							getData.getScreenW(), (getData.getScreenW() / 5 * 2));
					LoadResImage.resizeImageView(holder.userPostedImage,
							getData.getScreenW(), (getData.getScreenW() / 5 * 2));
					holder.mPosition = (TextView) convertView
							.findViewById(R.id.position);
					holder.mViewUserCount = (TextView) convertView
							.findViewById(R.id.view_user_count);
					convertView.setTag(holder);

					break;
				case TYPE_6:
					// Plain video post with a thumbnail, duration badge and play area.
					convertView = mInflater.inflate(
							R.layout.item_social_new_feed_video, parent, false);

					holder = new ViewHolder();

					holder.mAuthor = (TextView) convertView
							.findViewById(R.id.authorId);
					holder.mUserIcon = (ImageView) convertView
							.findViewById(R.id.image);
					holder.mUserPostedAt = (TextView) convertView
							.findViewById(R.id.userPostedAt);
					holder.mLikeIcon = (ImageView) convertView
							.findViewById(R.id.likeIcon);
					holder.mOption = (ImageView) convertView
							.findViewById(R.id.option);
					holder.mLikeCount = (TextView) convertView
							.findViewById(R.id.likeCount);
					holder.mLikeIconFunction = (LinearLayout) convertView
							.findViewById(R.id.likeIconFunction);
					holder.mCommentCount = (TextView) convertView
							.findViewById(R.id.commentCount);
					holder.mCommentIcon = (MaterialRippleLayout) convertView
							.findViewById(R.id.commentIcon);
					holder.mMessageId = (TextView) convertView
							.findViewById(R.id.messageId);
					holder.mShare = (TextView) convertView
							.findViewById(R.id.share);
					holder.mShareCount = (TextView) convertView
							.findViewById(R.id.shareCount);
					holder.userPostedImage = (ImageView) convertView
							.findViewById(R.id.userPostedImage);

					holder.mCommentLayout = (RelativeLayout) convertView
							.findViewById(R.id.comment_layout);
					holder.mCommentUserIcon = (ImageView) convertView
							.findViewById(R.id.comment_avatar);
					holder.mCommentUserName = (TextView) convertView
							.findViewById(R.id.comment_username);
					holder.mCommentUserPostAt = (TextView) convertView
							.findViewById(R.id.comment_user_postat);
					holder.mCommentMsg = (TextView) convertView
							.findViewById(R.id.comment_msg);
					holder.mTotalLikeWithComment = (TextView) convertView
							.findViewById(R.id.total_like_with_comment);

					holder.mDuration = (TextView) convertView
							.findViewById(R.id.duration);
					holder.mVideoLayout = (RelativeLayout) convertView
							.findViewById(R.id.video_layout);
					holder.mShareLayout = (MaterialRippleLayout) convertView
							.findViewById(R.id.share_layout);
					holder.mBusiness = (TextView) convertView
							.findViewById(R.id.business);
					holder.mPosition = (TextView) convertView
							.findViewById(R.id.position);
					// Thumbnail height is the width minus a third of it: on a 1080 px screen, 1080
					// - 360 = 720.
					LoadResImage.resizeImageView(holder.userPostedImage,
							getData.getScreenW(), getData.getScreenW()
									- (getData.getScreenW() / 3));
					holder.mViewUserCount = (TextView) convertView
							.findViewById(R.id.view_user_count);
					convertView.setTag(holder);

					break;

				case TYPE_7:
					// Group video layout. It has no avatar, like, comment or share counter views,
					// which is why the icon resizing below and the footer pass both skip TYPE_7.
					convertView = mInflater.inflate(
							R.layout.item_social_new_feed_gb_video, parent,
							false);

					holder = new ViewHolder();

					holder.mAuthor = (TextView) convertView
							.findViewById(R.id.authorId);

					holder.mMessageId = (TextView) convertView
							.findViewById(R.id.messageId);
					holder.userPostedImage = (ImageView) convertView
							.findViewById(R.id.userPostedImage);

					holder.mDuration = (TextView) convertView
							.findViewById(R.id.duration);
					holder.mVideoLayout = (RelativeLayout) convertView
							.findViewById(R.id.video_layout);
					holder.mShareLayout = (MaterialRippleLayout) convertView
							.findViewById(R.id.share_layout);
					holder.mGBLoadMoreBtn = (TextView) convertView
							.findViewById(R.id.gb_load_more_btn);
					holder.mGroupIcon = (ImageView) convertView
							.findViewById(R.id.group_icon);
					holder.mGroupName = (TextView) convertView
							.findViewById(R.id.group_name);
					holder.mGBCategory = (TextView) convertView
							.findViewById(R.id.gb_category);
					holder.mGroupLayout = (RelativeLayout) convertView
							.findViewById(R.id.group_layout);
					holder.mPosition = (TextView) convertView
							.findViewById(R.id.position);

					LoadResImage.resizeImageView(holder.userPostedImage,
							getData.getScreenW(), getData.getScreenW()
									- (getData.getScreenW() / 3));
					LoadResImage.resizeImageView(holder.mGroupIcon,
							getData.getAvatarSize(), getData.getAvatarSize());

					convertView.setTag(holder);
					break;
				case TYPE_8:
					// Single-choice vote post; the answer rows themselves are built per bind in
					// the body pass.
					convertView = mInflater.inflate(
							R.layout.item_social_new_feed_vote_single, parent,
							false);

					holder = new ViewHolder();

					holder.mAuthor = (TextView) convertView
							.findViewById(R.id.authorId);
					holder.mUserIcon = (ImageView) convertView
							.findViewById(R.id.image);
					holder.mUserPostedAt = (TextView) convertView
							.findViewById(R.id.userPostedAt);
					holder.mLikeIcon = (ImageView) convertView
							.findViewById(R.id.likeIcon);
					holder.mOption = (ImageView) convertView
							.findViewById(R.id.option);
					holder.mLikeCount = (TextView) convertView
							.findViewById(R.id.likeCount);
					holder.mLikeIconFunction = (LinearLayout) convertView
							.findViewById(R.id.likeIconFunction);
					holder.mCommentCount = (TextView) convertView
							.findViewById(R.id.commentCount);
					holder.mCommentIcon = (MaterialRippleLayout) convertView
							.findViewById(R.id.commentIcon);
					holder.mMessageId = (TextView) convertView
							.findViewById(R.id.messageId);
					holder.mShare = (TextView) convertView
							.findViewById(R.id.share);
					holder.mShareCount = (TextView) convertView
							.findViewById(R.id.shareCount);

					holder.mCommentLayout = (RelativeLayout) convertView
							.findViewById(R.id.comment_layout);
					holder.mCommentUserIcon = (ImageView) convertView
							.findViewById(R.id.comment_avatar);
					holder.mCommentUserName = (TextView) convertView
							.findViewById(R.id.comment_username);
					holder.mCommentUserPostAt = (TextView) convertView
							.findViewById(R.id.comment_user_postat);
					holder.mCommentMsg = (TextView) convertView
							.findViewById(R.id.comment_msg);
					holder.mTotalLikeWithComment = (TextView) convertView
							.findViewById(R.id.total_like_with_comment);

					holder.mShareLayout = (MaterialRippleLayout) convertView
							.findViewById(R.id.share_layout);
					holder.mViewUserCount = (TextView) convertView
							.findViewById(R.id.view_user_count);
					holder.mVoteAnswerLayout = (LinearLayout) convertView
							.findViewById(R.id.vote_answer_layout);
					holder.mVoteSubmitBtn = (TextView) convertView
							.findViewById(R.id.vote_answer_submit_btn);
					holder.mBusiness = (TextView) convertView
							.findViewById(R.id.business);
					holder.mPosition = (TextView) convertView
							.findViewById(R.id.position);
					convertView.setTag(holder);
					break;

				case TYPE_9:
					// The multiple-choice kind inflates the same vote layout as the single-choice
					// kind; only the answer row layout inflated later differs.
					convertView = mInflater.inflate(
							R.layout.item_social_new_feed_vote_single, parent,
							false);

					holder = new ViewHolder();

					holder.mAuthor = (TextView) convertView
							.findViewById(R.id.authorId);
					holder.mUserIcon = (ImageView) convertView
							.findViewById(R.id.image);
					holder.mUserPostedAt = (TextView) convertView
							.findViewById(R.id.userPostedAt);
					holder.mLikeIcon = (ImageView) convertView
							.findViewById(R.id.likeIcon);
					holder.mOption = (ImageView) convertView
							.findViewById(R.id.option);
					holder.mLikeCount = (TextView) convertView
							.findViewById(R.id.likeCount);
					holder.mLikeIconFunction = (LinearLayout) convertView
							.findViewById(R.id.likeIconFunction);
					holder.mCommentCount = (TextView) convertView
							.findViewById(R.id.commentCount);
					holder.mCommentIcon = (MaterialRippleLayout) convertView
							.findViewById(R.id.commentIcon);
					holder.mMessageId = (TextView) convertView
							.findViewById(R.id.messageId);
					holder.mShare = (TextView) convertView
							.findViewById(R.id.share);
					holder.mShareCount = (TextView) convertView
							.findViewById(R.id.shareCount);

					holder.mCommentLayout = (RelativeLayout) convertView
							.findViewById(R.id.comment_layout);
					holder.mCommentUserIcon = (ImageView) convertView
							.findViewById(R.id.comment_avatar);
					holder.mCommentUserName = (TextView) convertView
							.findViewById(R.id.comment_username);
					holder.mCommentUserPostAt = (TextView) convertView
							.findViewById(R.id.comment_user_postat);
					holder.mCommentMsg = (TextView) convertView
							.findViewById(R.id.comment_msg);
					holder.mTotalLikeWithComment = (TextView) convertView
							.findViewById(R.id.total_like_with_comment);

					holder.mShareLayout = (MaterialRippleLayout) convertView
							.findViewById(R.id.share_layout);
					holder.mViewUserCount = (TextView) convertView
							.findViewById(R.id.view_user_count);
					holder.mVoteAnswerLayout = (LinearLayout) convertView
							.findViewById(R.id.vote_answer_layout);
					holder.mVoteSubmitBtn = (TextView) convertView
							.findViewById(R.id.vote_answer_submit_btn);
					holder.mBusiness = (TextView) convertView
							.findViewById(R.id.business);
					holder.mPosition = (TextView) convertView
							.findViewById(R.id.position);
					convertView.setTag(holder);
					break;

				default:
					break;
				}

				// Post kinds with an author avatar and comment preview get both sized once per
				// inflation: the avatar to the app avatar size, the comment avatar to one eighth
				// of screen width, 135 px on a 1080 px screen.
				if (type != TYPE_7 && type != TYPE_HIGH_SCORE_PAGE && type != TYPE_HIGH_SCORE_USER) {

					LoadResImage.resizeImageView(holder.mUserIcon,
							getData.getAvatarSize(), getData.getAvatarSize());
					LoadResImage.resizeImageView(holder.mCommentUserIcon,
							getData.getScreenW() / 8, getData.getScreenW() / 8);
				}

			} else {
				// Recycled row: reuse the views found when this view was first inflated.
				holder = (ViewHolder) convertView.getTag();

			}

			// fill data
			final JSocialFeed feed = getItem(position);

			switch (type) {
			case TYPE_HIGH_SCORE_USER:

				// With users present the strip is emptied and rebuilt from scratch, so a recycled
				// strip never shows cells from an earlier bind.
				if (highScoreUsers != null) {

					holder.mUserList.removeAllViews();

					for (int i = 0; i < highScoreUsers.size(); i++) {

						// Copied into finals so that each cell's click handler keeps its own user.
						final String userId = highScoreUsers.get(i).userID;
						final String displayName = highScoreUsers.get(i).displayName;
						// Inflated without a parent, so the cell's layout params are applied when
						// addView puts it into the strip.
						final View v = mInflater.inflate(
								R.layout.item_high_score_user, null);

						ImageView mAvatar = (ImageView) v
								.findViewById(R.id.image);
						TextView mUserName = (TextView) v
								.findViewById(R.id.authorId);
						TextView mPosition = (TextView) v
								.findViewById(R.id.position);

						LoadResImage.resizeImageView(mAvatar,
								getData.getTopScoreUserAvatarSize(), getData
										.getTopScoreUserAvatarSize());
						// The avatar URL is the user icon URL plus '/' and the requested pixel
						// size; the avatar date is used as the Glide signature, so a changed
						// avatar date forces a new download despite the disk cache.
						Glide.with(context)
								.load(Service.getUserIconAbsoluteUrl(String
										.valueOf(highScoreUsers.get(i).userID))
										+ "/"
										+ getData
												.getTopScoreUserAvatarSize())
								.signature(
										new StringSignature(highScoreUsers
												.get(i).avatar.date))
								.placeholder(R.mipmap.placeholder_user)
								.centerCrop().crossFade()
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.transform(new GlideRoundTransform(context, 10))
								.into(mAvatar);
						mUserName.setText(highScoreUsers.get(i).displayName);
						// The second line reads 'profession - position' from the user's own
						// fields.
						mPosition
								.setText(highScoreUsers.get(i).professionJson
										+ " - "
										+ highScoreUsers.get(i).position);

						v.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								// Tapping your own cell opens your profile screen; any other
								// user's cell opens their name card with id and display name.
								if (userId.equals(saveData
										.getStringData("PREF_USER_ID"))) {
									Intent i = new Intent(context,
											ProfileSelfInfoActivity.class);
									i.putExtra("userId", userId);
									context.startActivity(i);
								} else {
									Intent i = new Intent(context,
											UserNameCardActivity.class);
									i.putExtra("userId", userId);
									i.putExtra("userName", displayName);
									context.startActivity(i);

								}
							}
						});

						holder.mUserList.addView(v);
					}

					// The listener keeps currentScrollPosition equal to the strip's horizontal
					// offset x, so the offset survives recycling of this row.
					holder.mScrollView
							.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {
								@Override
								public void onScrollChanged(
										CustomScrollView scrollView, int x,
										int y, int oldX, int oldY) {

									try {

										currentScrollPosition = x;
									} catch (Exception e) {
									}
								}
							});

					// The scroll is posted so it runs after the rebuilt strip has been laid out
					// with its new cells; an offset of zero needs no restore.
					if (currentScrollPosition != 0) {
						final CustomScrollView scrollView = holder.mScrollView;
						scrollView.post(new Runnable() {
							public void run() {
								scrollView.scrollTo(
										currentScrollPosition, 0);
							}
						});
					}
				}

				// Both special rows return here and skip every post binding pass below.
				return convertView;
			case TYPE_HIGH_SCORE_PAGE:
				// Without page data only the category line is hidden; the whole-row tap further
				// down is still attached.
				if (highScorePage != null) {

					Glide.with(context)
							.load(Service.getImageUrl(String
									.valueOf(highScorePage.accountImage))
									+ "/" + getData.getAvatarSize())
							.centerCrop()
							.placeholder(R.mipmap.place_holder_pages)
							.crossFade()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.transform(new GlideRoundTransform(context, 10))
							.into(holder.mHighScorePageIcon);

					holder.mHighScorePageName
							.setText(highScorePage.accountName);
					holder.mHighScorePagePosition
							.setText(highScorePage.selectedCategory.mainCategory
									+ " - "
									+ highScorePage.selectedCategory.subCategory);
					holder.mHighScorePagePosition.setVisibility(View.VISIBLE);

					// Button states: a joined page hides the button, a pending request shows
					// 'pending', otherwise it shows 'join'.
					if (highScorePage.isFollowed) {
						holder.mFollowBtn.setVisibility(View.GONE);
						holder.mFollowBtn
								.setText(context.getString(R.string.joined));
					} else {
						holder.mFollowBtn.setVisibility(View.VISIBLE);
						if (highScorePage.isRequested) {
							holder.mFollowBtn.setText(context
									.getString(R.string.pending));

						} else {
							holder.mFollowBtn.setText(context
									.getString(R.string.join));

						}
					}
					// Tapping 'join' sends a join request and tapping 'pending' cancels it; for a
					// joined page the tap does nothing.
					holder.mFollowBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!highScorePage.isFollowed) {
								if (!highScorePage.isRequested) {
									requestJoinPage();
								} else {
									cancelJoinRequest();
								}
							}
						}
					});
				} else {
					holder.mHighScorePagePosition.setVisibility(View.GONE);
				}

				// Tapping anywhere else on the row opens the page through openHighScorePage.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						openHighScorePage();
					}
				});

				return convertView;
			default:
			}

			// Business badge pass for every post kind except TYPE_5 and TYPE_7; a failure to set
			// the badge is caught locally so the rest of the binding still runs.
			switch (type) {

			// Social user feed
			case TYPE_1:
			case TYPE_2:
			case TYPE_3:
			case TYPE_4:
			case TYPE_6:
			case TYPE_8:
			case TYPE_9:
				MyApplication.printLog("type = "+type);
				try {
					if(feed.isBusiness){
						holder.mBusiness.setVisibility(View.VISIBLE);
					}
					else{
						holder.mBusiness.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
				
				break;

			default:
				break;
			}

			// Header pass for all post kinds except TYPE_7: the position line, the view count and
			// a visible share area, which the vote kinds hide again in their body case.
			switch (type) {

			// Social user feed
			case TYPE_1:
			case TYPE_2:
			case TYPE_3:
			case TYPE_4:
			case TYPE_5:
			case TYPE_6:
			case TYPE_8:
			case TYPE_9:
				// An author with a non-empty position shows 'profession - position'; otherwise a
				// page post shows its 'main category - sub category'.
				if (feed.author != null && feed.author.position != null
						&& !feed.author.position.isEmpty()) {

					holder.mPosition.setText(feed.author.professionJson + " - "
							+ feed.author.position);

					holder.mPosition.setVisibility(View.VISIBLE);

				} else if (feed.page != null && feed.page.selectedCategory != null) {
					// A page without a selectedCategory falls through to the hidden case.
					holder.mPosition
							.setText(feed.page.selectedCategory.mainCategory
									+ " - "
									+ feed.page.selectedCategory.subCategory);
					holder.mPosition.setVisibility(View.VISIBLE);

				} else {

					holder.mPosition.setVisibility(View.GONE);

				}

				// The count is turned into text by concatenating with an empty string, so setText
				// receives text rather than a number.
				holder.mViewUserCount.setText("" + feed.viewCount);

				holder.mShareLayout.setVisibility(View.VISIBLE);

				break;

			default:
				break;
			}

			// Each bind gets its own answer list, captured by this row's vote handlers.
			final ArrayList<String> voteAnswerIdList = new ArrayList<String>();

			// Body pass: each case fills the part of the row that differs by kind.
			switch (type) {
			// Social user feed
			case TYPE_1:

				// Null or blank text hides the message view, but the text is still set just below
				// in both cases, so a recycled row's view is overwritten either way.
				if (feed.message == null
						|| (feed.message != null && feed.message.trim()
								.length() == 0)) {

					holder.mMessageId.setVisibility(View.GONE);
				} else {
					holder.mMessageId.setVisibility(View.VISIBLE);
				}
				holder.mMessageId.setText(emoEngine.addSmileySpans(context,
						feed.message));
				// Linkify.ALL makes web addresses, email addresses, phone numbers and map
				// addresses tappable, applied after the emoticon spans are in place.
				Linkify.addLinks(holder.mMessageId, Linkify.ALL);

				break;

			// Social user feed multiple image type
			case TYPE_2:

				// The image container is cleared first because a recycled row still holds the
				// previous post's images.
				holder.mViewImageUpload.removeAllViews();

				for (int i = 0; i < feed.medias.size(); i++) {

					// Each image spans the row width with a 10 px margin on every side.
					LayoutParams lparams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					lparams.setMargins(10, 10, 10, 10);

					final ImageView image = new ImageView(context);
					// Height is bounded between two thirds of screen width and the full width; on
					// a 1080 px screen that is 720 to 1080 px.
					image.setMinimumHeight(getData.getScreenW()
							- (getData.getScreenW() / 3));
					image.setMaxHeight(getData.getScreenW());
					image.setScaleType(ScaleType.CENTER_CROP);
					image.setLayoutParams(lparams);
					// The view id is the media's index, read back in the click handler as the
					// picture to open first in the viewer.
					image.setId(i);

					// Resizing runs as the only task of a new single-thread executor; calling
					// shutdown right after lets that queued task finish and then ends the thread.
					// The target is width minus an eighth by width minus a third, 945 by 720 px on
					// a 1080 px screen, and any error in it is ignored.
					ExecutorService executor = Executors
							.newSingleThreadExecutor();
					executor.execute(new Runnable() {
						public void run() {
							try {

								LoadResImage.resizeImageView(
										image,
										getData.getScreenW()
												- (getData.getScreenW() / 8),
										getData.getScreenW()
												- (getData.getScreenW() / 3));
							} catch (Exception e) {

							}
						}
					});
					executor.shutdown();

					image.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The URLs of all the post's media are rebuilt into the shared
							// imageUrl field on every tap, so the viewer can page through every
							// image of this post.
							imageUrl = null;
							imageUrl = new String[feed.medias.size()];
							for (int i = 0; i < feed.medias.size(); i++) {

								imageUrl[i] = Service
										.getImageUrl(feed.medias.get(i).mediaUrl);
							}

							// Row position, like state and counts travel with the picture viewer
							// so it can show them and report changes for this row.
							Intent intent = new Intent(context,
									ViewFeedPictureActivity.class);
							intent.putExtra("imageUrl", imageUrl);
							intent.putExtra("imagePosition", v.getId());
							intent.putExtra("isLiked", feed.isLiked);
							intent.putExtra("position", position);
							intent.putExtra("commentCount", feed.commentCount);
							intent.putExtra("id", String.valueOf(feed.id));
							intent.putExtra("likeCount", feed.likeCount);
							context.startActivity(intent);
						}
					});
					holder.mViewImageUpload.addView(image);
					// The requested image width, screen width minus 50, is appended to the URL
					// (1030 on a 1080 px screen); a gray placeholder shows until the image
					// arrives.
					Glide.with(context)
							.load(Service.getImageUrl(feed.medias.get(i).mediaUrl)
									+ "/" + (getData.getScreenW() - 50))
							.placeholder(android.R.color.darker_gray)
							.centerCrop().crossFade()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(image);
				}

				if (feed.message == null
						|| (feed.message != null && feed.message.trim()
								.length() == 0)) {

					holder.mMessageId.setVisibility(View.GONE);
				} else {
					holder.mMessageId.setVisibility(View.VISIBLE);
				}
				holder.mMessageId.setText(emoEngine.addSmileySpans(context,
						feed.message));
				Linkify.addLinks(holder.mMessageId, Linkify.ALL);

				break;

			// Social user feed one image type
			case TYPE_3:

				// Same refresh as the multi-image kind, but the image has no margins and is sized
				// synchronously to full width by two thirds of it.
				holder.mViewImageUpload.removeAllViews();

				for (int i = 0; i < feed.medias.size(); i++) {

					LayoutParams lparams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);

					final ImageView image = new ImageView(context);
					image.setMinimumHeight(getData.getScreenW()
							- (getData.getScreenW() / 3));
					image.setScaleType(ScaleType.CENTER_CROP);
					image.setLayoutParams(lparams);

					LoadResImage.resizeImageView(image, getData.getScreenW(),
							getData.getScreenW() - (getData.getScreenW() / 3));
					image.setId(i);
					image.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							imageUrl = null;
							imageUrl = new String[feed.medias.size()];
							for (int i = 0; i < feed.medias.size(); i++) {

								imageUrl[i] = Service
										.getImageUrl(feed.medias.get(i).mediaUrl);
							}

							Intent intent = new Intent(context,
									ViewFeedPictureActivity.class);
							intent.putExtra("imageUrl", imageUrl);
							intent.putExtra("imagePosition", v.getId());
							intent.putExtra("isLiked", feed.isLiked);
							intent.putExtra("position", position);
							intent.putExtra("commentCount", feed.commentCount);
							intent.putExtra("id", String.valueOf(feed.id));
							intent.putExtra("likeCount", feed.likeCount);
							context.startActivity(intent);
						}
					});

					holder.mViewImageUpload.addView(image);

					// No size is appended to this URL, unlike the multi-image case, and no
					// placeholder is set.
					Glide.with(context)
							.load(Service.getImageUrl(feed.medias.get(i).mediaUrl))
							.centerCrop().crossFade()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(image);
				}

				if (feed.message == null
						|| (feed.message != null && feed.message.trim()
								.length() == 0)) {

					holder.mMessageId.setVisibility(View.GONE);
				} else {
					holder.mMessageId.setVisibility(View.VISIBLE);
				}
				holder.mMessageId.setText(emoEngine.addSmileySpans(context,
						feed.message));
				Linkify.addLinks(holder.mMessageId, Linkify.ALL);

				break;
			// App posts only bind their message here; the rest of the row comes from the shared
			// passes.
			case TYPE_4:

				if (feed.message == null
						|| (feed.message != null && feed.message.trim()
								.length() == 0)) {

					holder.mMessageId.setVisibility(View.GONE);
				} else {
					holder.mMessageId.setVisibility(View.VISIBLE);
				}
				holder.mMessageId.setText(emoEngine.addSmileySpans(context,
						feed.message));
				Linkify.addLinks(holder.mMessageId, Linkify.ALL);

				break;
			case TYPE_5:

				// The date alone and the date with its time are parsed separately: the first
				// drives the 'event on' text and the day and month placeholder, the second the
				// weekday and clock line.
				final SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
				final SimpleDateFormat dt2 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {

					Date date = dt.parse(feed.event.date);
					Date date2 = dt2.parse(feed.event.date + " "
							+ feed.event.time);

					// Output formats use the locale picked from the stored PREF_LANGUAGE, so day
					// and month names follow the app's language rather than the device's.
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy",
							getData.getCurrentLocale(saveData
									.getStringData("PREF_LANGUAGE")));

					// Pattern of abbreviated weekday, abbreviated month, two-digit day, then
					// 12-hour time with an AM/PM marker.
					SimpleDateFormat sdf2 = new SimpleDateFormat(
							"EEE MMM dd, hh:mm aaa",
							getData.getCurrentLocale(saveData
									.getStringData("PREF_LANGUAGE")));

					SimpleDateFormat dateSdf = new SimpleDateFormat("dd",
							getData.getCurrentLocale(saveData
									.getStringData("PREF_LANGUAGE")));

					SimpleDateFormat monthSdf = new SimpleDateFormat("MMM",
							getData.getCurrentLocale(saveData
									.getStringData("PREF_LANGUAGE")));

					System.out.println("uri.event.date = "
							+ feed.event.date);
					if (feed.event.date != null) {

						holder.mEventOn.setText(getContext().getString(
								R.string.event_on, sdf.format(date).toString()));
						holder.mDateTime.setText(sdf2.format(date2).toString());

						holder.mEventPlaceHolderDate.setText(dateSdf.format(
								date).toString());
						holder.mEventPlaceHolderMonth.setText(monthSdf.format(
								date).toString());
					} else {

						holder.mEventOn.setText(getContext().getString(
								R.string.event_on, ""));
					}
				} catch (Exception e) {

					// A parse failure only prints the stack trace; the date views keep whatever
					// text they showed before.
					e.printStackTrace();
				}

				// A post without a location or address throws inside this try, and the catch hides
				// the address line.
				try {
					holder.mAddress.setText(feed.location.address);
					holder.mAddress.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					holder.mAddress.setVisibility(View.GONE);
				}

				// Only the first media is used as the event cover; without media the cover is
				// hidden.
				if (feed.medias.size() != 0) {

					Glide.with(context)
							.load(Service.getImageUrl(feed.medias.get(0).mediaUrl))
							.centerCrop().crossFade()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(holder.userPostedImage);
					holder.userPostedImage.setVisibility(View.VISIBLE);
				} else {
					holder.userPostedImage.setVisibility(View.GONE);
				}

				// Cover and info text both open the event detail: the post is handed over in
				// getData.eventData, permissions are reset, then loaded from the page's member
				// type when the post has one, and any error there is ignored.
				holder.userPostedImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						getData.eventData = feed;
						getData.initPermissionData();
						try {
							getData.setUpPermissionData(feed.page.userPermission.memberType.permissions);
						} catch (Exception e) {

						}

						Intent intent = new Intent(getContext(),
								EventDetailActivity.class);
						intent.putExtra("eventName", feed.message);
						getContext().startActivity(intent);
					}
				});

				// Same action as tapping the cover.
				holder.mEventInfo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						getData.eventData = feed;
						getData.initPermissionData();

						try {
							getData.setUpPermissionData(feed.page.userPermission.memberType.permissions);
						} catch (Exception e) {

						}
						Intent intent = new Intent(getContext(),
								EventDetailActivity.class);
						intent.putExtra("eventName", feed.message);
						getContext().startActivity(intent);
					}
				});

				// Unlike the other kinds, the event title's visibility is not changed by a blank
				// check here.
				holder.mMessageId.setText(emoEngine.addSmileySpans(context,
						feed.message));
				Linkify.addLinks(holder.mMessageId, Linkify.ALL);

				break;

			case TYPE_6:

				// The thumbnail is the first media's image URL; the whole video block hides for a
				// post without media.
				if (feed.medias.size() != 0) {
					holder.mVideoLayout.setVisibility(View.VISIBLE);
					Glide.with(context)
							.load(Service.getImageUrl(feed.medias.get(0).mediaUrl))
							.centerCrop()
							.crossFade()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(holder.userPostedImage);
				} else {
					holder.mVideoLayout.setVisibility(View.GONE);
				}
				// The duration badge shows only when the first media carries a duration text.
				if (feed.medias != null && feed.medias.size() != 0
						&& feed.medias.get(0).videoDuration != null) {
					holder.mDuration.setText(feed.medias.get(0).videoDuration);
					holder.mDuration.setVisibility(View.VISIBLE);
				} else {
					holder.mDuration.setVisibility(View.GONE);

				}

				// Tapping the thumbnail streams the first media's video URL and reports one view
				// for that media's id.
				holder.userPostedImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(context,
								VideoSteamingActivity.class);
						i.putExtra("videoUrl", feed.medias.get(0).mediaVideoUrl);
						context.startActivity(i);
						increaseViewVideoCount(feed.medias.get(0).id.toString());
					}
				});

				if (feed.message == null
						|| (feed.message != null && feed.message.trim()
								.length() == 0)) {

					holder.mMessageId.setVisibility(View.GONE);
				} else {
					holder.mMessageId.setVisibility(View.VISIBLE);
				}
				holder.mMessageId.setText(emoEngine.addSmileySpans(context,
						feed.message));
				Linkify.addLinks(holder.mMessageId, Linkify.ALL);

				break;

			// Group video kind. The header and footer passes skip it, so its author name, group
			// block and category line are all bound in this case.
			case TYPE_7:

				if (feed.medias.size() != 0) {
					holder.mVideoLayout.setVisibility(View.VISIBLE);
					Glide.with(context)
							.load(Service.getImageUrl(feed.medias.get(0).mediaUrl))
							.placeholder(R.mipmap.timeline_imageplaceholder_icon)
							.centerCrop().crossFade()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(holder.userPostedImage);
				} else {
					holder.mVideoLayout.setVisibility(View.GONE);
				}

				if (feed.medias != null && feed.medias.size() != 0
						&& feed.medias.get(0).videoDuration != null) {
					holder.mDuration.setText(feed.medias.get(0).videoDuration);
					holder.mDuration.setVisibility(View.VISIBLE);
				} else {
					holder.mDuration.setVisibility(View.GONE);

				}

				holder.userPostedImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(context,
								VideoSteamingActivity.class);
						i.putExtra("videoUrl", feed.medias.get(0).mediaVideoUrl);
						context.startActivity(i);
						increaseViewVideoCount(feed.medias.get(0).id.toString());
					}
				});

				if (feed.message == null
						|| (feed.message != null && feed.message.trim()
								.length() == 0)) {

					holder.mMessageId.setVisibility(View.GONE);
				} else {
					holder.mMessageId.setVisibility(View.VISIBLE);
				}
				holder.mMessageId.setText(emoEngine.addSmileySpans(context,
						feed.message));
				Linkify.addLinks(holder.mMessageId, Linkify.ALL);

				// setDisplayName also tries to load an avatar, but this layout has none, so only
				// the name text, badge and name tap take effect.
				try {
					setDisplayName(holder.mAuthor, feed);

				} catch (Exception e) {
				}

				// This empty handler is replaced further down, since a view keeps a single click
				// listener at a time.
				holder.mGBLoadMoreBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

				try {
					// Group icon and name come from the post's page; the icon is requested at a
					// fifth of screen width, 216 px on a 1080 px screen, and a post without a page
					// leaves both unchanged.
					Glide.with(context)
							.load(Service.getImageUrl(feed.page.accountImage)
									+ "/" + (getData.getScreenW() / 5))
							.centerCrop()
							.placeholder(R.mipmap.place_holder_pages).crossFade()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(holder.mGroupIcon);

					holder.mGroupName.setText(feed.page.accountName);

				} catch (Exception e) {

				}

				try {
					// The category text combines the competition title with its start and end
					// ages; if any piece is missing the line keeps its previous text.
					holder.mGBCategory.setText(context.getString(
							R.string.gb_age_between_type_2,
							feed.competitionCategory.title,
							feed.competitionCategory.startAge.toString(),
							feed.competitionCategory.endAge.toString()));
				} catch (Exception e) {
				}

				holder.mGBLoadMoreBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The post is handed to the comment screen through getData.socialFeed
						// rather than through an intent extra.
						getData.socialFeed = feed;
						context.startActivity(new Intent(context,
								GBVideoCommentActivity.class));
					}
				});

				// Tapping the group block opens it with the page id, group id and the page's liked
				// flag; a missing field makes the tap do nothing.
				holder.mGroupLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						try {

							Intent intent = new Intent(context, GBActivity.class);
							intent.putExtra("EXTRA_PAGE_ID",
									feed.page.id.toString());
							intent.putExtra("EXTRA_GROUP_ID",
									feed.gbId.toString());
							intent.putExtra("isFav", feed.page.isLiked);
							context.startActivity(intent);
						} catch (Exception e) {
						}

					}
				});

				break;

			case TYPE_8:

				// Vote posts hide the share area that the header pass has just made visible.
				holder.mShareLayout.setVisibility(View.GONE);

				if (feed.message == null
						|| (feed.message != null && feed.message.trim()
								.length() == 0)) {

					holder.mMessageId.setVisibility(View.GONE);
				} else {
					holder.mMessageId.setVisibility(View.VISIBLE);
				}
				holder.mMessageId.setText(emoEngine.addSmileySpans(context,
						feed.message));
				Linkify.addLinks(holder.mMessageId, Linkify.ALL);

				// The answer rows are rebuilt from feed.options on every bind.
				voteAnswerIdList.clear();

				// Answer rows are views built for this bind only, so the container is emptied
				// before they are added.
				holder.mVoteAnswerLayout.removeAllViews();

				if (feed.options != null) {

					// All radio buttons of this post, kept so that a tap can clear its siblings.
					final RadioButton mRadioBtnArray[] = new RadioButton[feed.options
							.size()];
					for (int i = 0; i < feed.options.size(); i++) {

						// Copied into a final so the click handler knows which option it belongs
						// to.
						final int viewIndex = i;
						final View mAnswerView = mInflater.inflate(
								R.layout.item_social_feed_vote_answer_single,
								null);

						final RadioButton mRadioBtn = (RadioButton) mAnswerView
								.findViewById(R.id.radio_btn);
						TextProgressBar mAnswer = (TextProgressBar) mAnswerView
								.findViewById(R.id.answer);
						TextView mTotalVote = (TextView) mAnswerView
								.findViewById(R.id.total_vote);

						mRadioBtnArray[i] = mRadioBtn;

						// Each option shows its total votes next to the answer bar.
						mTotalVote
								.setText(context.getString(
										R.string.vote_total,
										String.valueOf(feed.options.get(i).voteCount)));

						mAnswer.setText(feed.options.get(i).option);
						// The bar's progress is the vote percentage with its fraction dropped, so
						// 66.7 becomes 66.
						mAnswer.setProgress(Double.valueOf(
								feed.options.get(i).votePercentage).intValue());
						mRadioBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Because this row's list is cleared just above, the contains test
								// is always false, so the button is first set unchecked and the
								// else branch always runs. The net effect is that every tap
								// unchecks all siblings, checks this option and leaves its id as
								// the only entry.
								voteAnswerIdList.clear();

								if (voteAnswerIdList
										.contains(feed.options.get(viewIndex).id
												.toString())) {
									mRadioBtn.setChecked(true);
								} else {

									mRadioBtn.setChecked(false);
								}

								if (mRadioBtn.isChecked()) {
									mRadioBtn.setChecked(false);
								} else {
									try {
										for (int i = 0; i < mRadioBtnArray.length; i++) {

											mRadioBtnArray[i].setChecked(false);
										}
									} catch (Exception e) {
									}

									mRadioBtn.setChecked(true);
									voteAnswerIdList.add(feed.options
											.get(viewIndex).id.toString());
								}

								for (int i = 0; i < voteAnswerIdList.size(); i++) {
									MyApplication
											.printLog("voteAnswerIdList = "
													+ voteAnswerIdList.get(i));
								}

							}
						});
						// The button is reset before the server state is applied, because a
						// recycled row may still show an earlier check. Options the server marks
						// as selected go into this row's list, so submitting without touching
						// anything resends them.
						mRadioBtn.setChecked(false);
						mRadioBtn.setChecked(feed.options.get(i).selected);
						if (feed.options.get(i).selected) {
							voteAnswerIdList.add(feed.options.get(i).id
									.toString());
						}
						MyApplication.printLog("position = " + position
								+ " : holder.mVoteAnswerLayout 1= "
								+ holder.mVoteAnswerLayout);
						holder.mVoteAnswerLayout.addView(mAnswerView);
					}
					// Submit sends the ids held in this row's list; with none selected it shows a
					// warning dialog instead of calling the server.
					holder.mVoteSubmitBtn
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {

									if (voteAnswerIdList.size() != 0) {

										votePost(feed.id, voteAnswerIdList,
												position);
									} else {
										DialogValidation
												.showOneButtonDialog(
														context,
														R.string.warning_vote_submit_1);
									}
								}
							});
				}

				break;

			// Multiple-choice vote: each tap toggles one option in or out of the list without
			// affecting the other options.
			case TYPE_9:

				holder.mShareLayout.setVisibility(View.GONE);
				MyApplication.printLog("multiple vote = " + feed);
				if (feed.message == null
						|| (feed.message != null && feed.message.trim()
								.length() == 0)) {

					holder.mMessageId.setVisibility(View.GONE);
				} else {
					holder.mMessageId.setVisibility(View.VISIBLE);
				}
				holder.mMessageId.setText(emoEngine.addSmileySpans(context,
						feed.message));
				Linkify.addLinks(holder.mMessageId, Linkify.ALL);

				voteAnswerIdList.clear();

				holder.mVoteAnswerLayout.removeAllViews();

				if (feed.options != null) {

					for (int i = 0; i < feed.options.size(); i++) {

						final int viewIndex = i;
						final View mAnswerView = mInflater
								.inflate(
										R.layout.item_social_feed_vote_answer_multiple,
										null);

						final RadioButton mRadioBtn = (RadioButton) mAnswerView
								.findViewById(R.id.radio_btn);
						TextProgressBar mAnswer = (TextProgressBar) mAnswerView
								.findViewById(R.id.answer);
						TextView mTotalVote = (TextView) mAnswerView
								.findViewById(R.id.total_vote);

						mAnswer.setText(feed.options.get(i).option);
						mAnswer.setProgress(Double.valueOf(
								feed.options.get(i).votePercentage).intValue());
						mTotalVote.setText(context.getString(
								R.string.vote_total,
								String.valueOf(feed.options.get(i).voteCount)));

						mRadioBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// The list, not the button, holds the selection: the button is
								// first set to match the list, then flipped. With options A and B,
								// tapping A gives [A], tapping B gives [A, B], and tapping A again
								// gives [B].
								if (voteAnswerIdList.contains(feed.options
										.get(viewIndex).id.toString())) {
									mRadioBtn.setChecked(true);
								} else {

									mRadioBtn.setChecked(false);
								}

								if (mRadioBtn.isChecked()) {
									mRadioBtn.setChecked(false);
									// remove is called with the id string, so the entry is removed
									// by its value.
									voteAnswerIdList.remove(feed.options
											.get(viewIndex).id.toString());
								} else {

									mRadioBtn.setChecked(true);
									voteAnswerIdList.add(feed.options
											.get(viewIndex).id.toString());
								}

								for (int i = 0; i < voteAnswerIdList.size(); i++) {
									MyApplication
											.printLog("voteAnswerIdList = "
													+ voteAnswerIdList.get(i));
								}

							}
						});
						// The button is reset first because a recycled row may carry an earlier
						// check. Server-selected options are preloaded into this row's list so an
						// untouched submit resends them.
						mRadioBtn.setChecked(false);
						mRadioBtn.setChecked(feed.options.get(i).selected);
						if (feed.options.get(i).selected) {
							voteAnswerIdList.add(feed.options.get(i).id
									.toString());
						}

						holder.mVoteAnswerLayout.addView(mAnswerView);
					}

					// Same submit rule as the single-choice kind: ids in the list are sent, an
					// empty list gives a warning.
					holder.mVoteSubmitBtn
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (voteAnswerIdList.size() != 0) {

										votePost(feed.id, voteAnswerIdList,
												position);
									} else {
										DialogValidation
												.showOneButtonDialog(
														context,
														R.string.warning_vote_submit_1);
									}
								}
							});
				}

				break;
			default:
				break;
			}

			// A whole-row tap only prints the feed type; setting it also replaces any row listener
			// left from an earlier bind.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					System.out.println("uri type = " + feed.feedType);
				}

			});

			// Footer pass for every post kind except the group video kind.
			if (type != TYPE_7) {

				// Page posts whose page allows broadcasting show the broadcast icon on the share
				// button, matching the branch setShareFunction takes; every other post shows the
				// share icon.
				if (feed.author == null) {

					if (feed.isAllowSpeedCast) {

						holder.mShare.setCompoundDrawablesWithIntrinsicBounds(
								R.mipmap.ic_broadcast, 0, 0, 0);
					} else {
						holder.mShare.setCompoundDrawablesWithIntrinsicBounds(
								R.mipmap.share, 0, 0, 0);
					}
				} else {
					holder.mShare.setCompoundDrawablesWithIntrinsicBounds(
							R.mipmap.share, 0, 0, 0);
				}

				// The comment preview shows the single comment attached to the post, written
				// either by a user or by the page.
				if (feed.socialFeedComment != null) {
					holder.mCommentLayout.setVisibility(View.VISIBLE);

					if (feed.socialFeedComment.author != null) {
						System.out
								.println("uri.socialFeedComment.author.username = "
										+ feed.socialFeedComment.author.displayName);

						holder.mCommentUserName
								.setText(feed.socialFeedComment.author.displayName);
					} else {
						// Without a comment author the page's own name is shown.
						System.out.println("uri.page.accountName = "
								+ feed.page.accountName);

						holder.mCommentUserName.setText(feed.page.accountName);
					}

					// Comment time is formatted by getData.getPostDate, the same helper used for
					// the post's own time.
					holder.mCommentUserPostAt.setText(getData
							.getPostDate(feed.socialFeedComment.postedAt));
					// Comment text is URL-decoded as UTF-8 before emoticon spans are added; if
					// decoding throws for another reason, such as a stray percent sign, the raw
					// text is shown instead.
					try {
						holder.mCommentMsg
								.setText(emoEngine.addSmileySpans(
										context,
										URLDecoder
												.decode(feed.socialFeedComment.message,
														"UTF-8")));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (Exception e) {

						holder.mCommentMsg
								.setText(emoEngine.addSmileySpans(
										context,
										feed.socialFeedComment.message));
					}

					// User comment avatars use the user icon URL with the avatar date as cache
					// signature and rounded corners; page comments use the page image without
					// signature or rounding.
					if (feed.socialFeedComment.author != null) {
						Glide.with(context)
								.load(Service
										.getUserIconAbsoluteUrl(String
												.valueOf(feed.socialFeedComment.author.userID))
										+ "/"
										+ getData
												.getAvatarSize())
								.signature(
										new StringSignature(
												feed.socialFeedComment.author.avatar.date))
								.placeholder(R.mipmap.placeholder_user)
								.centerCrop()
								.crossFade()
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.transform(new GlideRoundTransform(context, 10))
								.into(holder.mCommentUserIcon);
					} else {
						Glide.with(context)
								.load(Service.getImageUrl(String
										.valueOf(feed.page.accountImage))
										+ "/" + getData.getAvatarSize())
								.centerCrop()
								.placeholder(R.mipmap.placeholder_user)
								.crossFade()
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.into(holder.mCommentUserIcon);
					}

					// Both the comment avatar and the comment name open the comment author's
					// screen.
					commentUserClickFunction(holder.mCommentUserIcon, feed);
					commentUserClickFunction(holder.mCommentUserName, feed);

				} else {

					holder.mCommentLayout.setVisibility(View.GONE);
				}

				holder.mUserPostedAt.setText(getData.getPostDate(feed.postedAt));

				// Sets the author line, its verify badge and tap action, and loads the author
				// avatar through the shared holder.
				setDisplayName(holder.mAuthor, feed);

				// The like and comment labels are formatted with an empty count; the totals only
				// appear in the combined line below.
				holder.mLikeCount.setText(context.getString(R.string.like_count,
						""));
				holder.mCommentCount.setText(context.getString(
						R.string.comment_count, ""));

				// Four cases for the totals line: likes and comments both non-zero show both and
				// open comments; comments only shows the comment total and opens comments; likes
				// only shows the like total and opens the list of users who liked; neither hides
				// the line.
				if (feed.likeCount != 0 && feed.commentCount != 0) {
					holder.mTotalLikeWithComment.setVisibility(View.VISIBLE);
					holder.mTotalLikeWithComment.setText(context.getString(
							R.string.total_like_with_comment,
							feed.likeCount.toString(),
							feed.commentCount.toString()));

					setCommentFunction(holder.mTotalLikeWithComment, feed,
							position, type);

				} else if (feed.likeCount == 0 && feed.commentCount != 0) {

					holder.mTotalLikeWithComment.setVisibility(View.VISIBLE);
					holder.mTotalLikeWithComment.setText(context.getString(
							R.string.total_comment_without_like,
							feed.commentCount.toString()));

					setCommentFunction(holder.mTotalLikeWithComment, feed,
							position, type);

				} else if (feed.likeCount != 0 && feed.commentCount == 0) {
					holder.mTotalLikeWithComment.setVisibility(View.VISIBLE);
					holder.mTotalLikeWithComment.setText(context.getString(
							R.string.total_like_without_comment,
							feed.likeCount.toString()));

					holder.mTotalLikeWithComment
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(context,
											LikedFeedUserListActivity.class);
									i.putExtra("feedId", String.valueOf(feed.id));
									context.startActivity(i);
								}
							});

				} else {
					holder.mTotalLikeWithComment.setVisibility(View.GONE);

				}

				// The like icon follows the post's liked flag on every bind, so a recycled row
				// never keeps an earlier post's state.
				if (feed.isLiked) {
					holder.mLikeIcon
							.setImageResource(R.mipmap.ic_action_love);
				} else {
					holder.mLikeIcon
							.setImageResource(R.mipmap.ic_action_unlove);
				}

				// When the totals line is hidden the share count gets the wider dip45 left
				// padding; when the line is visible its left padding is zero.
				if (feed.shareCount != 0) {
					holder.mShareCount.setVisibility(View.VISIBLE);
					holder.mShareCount.setText(feed.shareCount.toString());
					if (holder.mTotalLikeWithComment.getVisibility() == View.GONE) {
						holder.mShareCount.setPadding(dip45, dip10, dip10,
								dip10);
					} else {
						holder.mShareCount.setPadding(0, dip10, dip10, dip10);
					}

				} else {
					holder.mShareCount.setVisibility(View.GONE);
					holder.mShareCount.setText("");
				}

				// Tapping the share count lists the users who shared the post.
				holder.mShareCount.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(context,
								SharedFeedUserListActivity.class);
						i.putExtra("feedId", String.valueOf(feed.id));
						context.startActivity(i);

					}
				});

				// Menu, like, comment, avatar and share taps are attached last, on views that
				// every post layout except the group video one provides.
				setOptionClickFunction(holder.mOption, feed, position);
				// The like icon, like label and like area all toggle the same like and all write
				// to the like label.
				setLikeFunction(holder.mLikeIcon, feed, position,
						holder.mLikeCount);
				setLikeFunction(holder.mLikeCount, feed, position,
						holder.mLikeCount);
				setLikeFunction(holder.mLikeIconFunction, feed, position,
						holder.mLikeCount);
				setCommentFunction(holder.mCommentCount, feed, position, type);
				setCommentFunction(holder.mCommentIcon, feed, position, type);
				setUserIconFunction(holder.mUserIcon, feed, position);

				setShareFunction(holder.mShareLayout, feed, position);
			}

		} catch (Exception e) {

		}
		// Reached after every post kind, and also after an exception swallowed by the catch above.
		return convertView;
	}

	/**
	 * Attaches a tap that opens the comment screen for a post; delete is allowed only when the
	 * adapter runs in the home page or home social feed.
	 */
	void setOpenAppFunction(View v, final JSocialFeed feed, final int position) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(context, PageCommentListActivity.class);
				switch (fs) {

				case HomePageFeed:
				case HomeSocialFeed:
					i.putExtra("deleteFunction", true);
					break;
				default:
					i.putExtra("deleteFunction", false);
				}

				i.putExtra("position", position);
				i.putExtra("commentId", String.valueOf(feed.id));
				i.putExtra("likeCount", feed.likeCount);
				i.putExtra("isLiked", feed.isLiked);
				context.startActivity(i);
			}
		});
	}

	void setCommentFunction(View v, final JSocialFeed feed, final int position,
			final int type) {
		// Opens the post's comment list with its position, id, like count and liked flag, allowing
		// delete only in the home feeds.
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Errors in the membership check below, such as a post with no page, are ignored
				// and the comment screen opens.
				try {
					// non-joined users cannot open comments of a group page
					if (feed.page.pageType != null
							&& feed.page.pageType.trim().length() != 0
							&& !feed.page.isFollowed) {

						return;
					}
				} catch (Exception e) {
				}

				Intent i = new Intent();
				i.setClass(context, PageCommentListActivity.class);
				switch (fs) {

				case HomePageFeed:
				case HomeSocialFeed:
					i.putExtra("deleteFunction", true);
					break;
				default:
					i.putExtra("deleteFunction", false);
				}

				i.putExtra("position", position);
				// The page id is optional; posts without a page simply leave it out.
				try {
					i.putExtra("EXTRA_PAGE_ID", feed.page.id.toString());
				} catch (Exception e) {
				}
				i.putExtra("commentId", String.valueOf(feed.id));
				i.putExtra("likeCount", feed.likeCount);
				i.putExtra("isLiked", feed.isLiked);

				try {
					// The group video kind also passes the page type and reuses the page id as
					// group id.
					if (type == TYPE_7) {
						i.putExtra("pageType", feed.page.pageType);
						i.putExtra("EXTRA_GROUP_ID", feed.page.id);
					}
				} catch (Exception e) {
				}

				context.startActivity(i);
			}
		});
	}

	/**
	 * On the owner page feed the avatar tap does nothing. Elsewhere a user post opens the author's
	 * profile or name card, and a page post picks its screen from three checks: the signed-in user
	 * owns the page, has a member type on it, or neither. Owners and members open the group page
	 * detail when pageType is non-blank, else the admin page; everyone else opens the group
	 * timeline or the plain page timeline.
	 */
	void setUserIconFunction(View v, final JSocialFeed feed, final int position) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (fs) {

				case OwnerPageFeed:
					break;

				default:
					Intent i = new Intent();
					if (feed.author != null) {

						openUserFeedActivity(feed);
					} else {

						Intent pageIntent = null;

						if (feed.page.users.userID.equals(saveData
								.getStringData("PREF_USER_ID"))) {

							if (feed.page.pageType != null
									&& feed.page.pageType.trim().length() != 0) {
								pageIntent = new Intent(context,
										MyGBPageDetailActivity.class);
							} else {

								pageIntent = new Intent(context,
										MyAdminPageActivity.class);
							}

						} else if (feed.page.userPermission == null
								|| feed.page.userPermission.memberType == null) {

							if (feed.page.pageType != null
									&& feed.page.pageType.trim().length() != 0) {
								pageIntent = new Intent(context,
										GBUserTimelineActivity.class);
							} else {

								pageIntent = new Intent(context,
										UserTimelineActivity.class);
							}

						} else {
							if (feed.page.pageType != null
									&& feed.page.pageType.trim().length() != 0) {
								pageIntent = new Intent(context,
										MyGBPageDetailActivity.class);
							} else {

								pageIntent = new Intent(context,
										MyAdminPageActivity.class);
							}
						}

						// Every page screen receives the page id and name.
						pageIntent.putExtra("EXTRA_PAGE_ID",
								feed.page.id.toString());
						pageIntent.putExtra("EXTRA_PAGE_NAME",
								feed.page.accountName);

						context.startActivity(pageIntent);
					}
					break;
				}
			}
		});
	}

	/**
	 * Hooks called with a row index: like and unlike around a like request and again to undo a
	 * failed one, edit from the edit menu item of non-event posts, remove after a successful hide,
	 * and business after a successful favourite change.
	 */
	public abstract void like(int position);

	public abstract void unlike(int position);

	public abstract void edit(int position);

	public abstract void select(int position);

	public abstract void remove(int position);

	public abstract void business(int position);

	/**
	 * Plain one-button dialog asking to pick at least one friend; its OK button only closes it.
	 * The share-to-friends flow shows it when nothing was checked.
	 */
	public static class FireMissilesDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.please_select_at_least_one_friends)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	/**
	 * The like state flips on screen before the request: the label is set from the current count,
	 * then like or unlike runs on the subclass. If the request fails, the label is set again and
	 * the opposite callback runs to undo the change; a reply with any code counts as success.
	 */
	void setLikeFunction(View v, final JSocialFeed feed, final int position,
			final TextView likeCountView) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("uri.isLiked = " + feed.isLiked);
				if (feed.isLiked) {
					likeCountView.setText(feed.likeCount.toString());
					unlike(position);
					Service.undoLikePost(feed.id.toString(),
							new DataHandler<Transporter>(Transporter.class) {
								@Override
								public void onSuccess(Transporter data) {
									if (data.code == 0) {
									}

								}

								@Override
								public void onFailure(Throwable error) {

									// Failure rolls back by setting the label from the count again
									// and calling like, reversing the earlier unlike.
									likeCountView.setText(feed.likeCount
											.toString());
									like(position);
								}

							});
				} else {
					likeCountView.setText(feed.likeCount.toString());
					like(position);
					Service.likePost(feed.id.toString(),
							new DataHandler<Transporter>(Transporter.class) {
								@Override
								public void onSuccess(Transporter data) {
									if (data.code == 0) {
									}
								}

								@Override
								public void onFailure(Throwable error) {
									// Failure rolls back by setting the label from the count again
									// and calling unlike, reversing the earlier like.
									likeCountView.setText(feed.likeCount
											.toString());
									unlike(position);
								}
							});
				}

			}
		});
	}

	/**
	 * Decides whether the menu button shows and which popup it opens for this post.
	 */
	void setOptionClickFunction(View v, final JSocialFeed feed,
			final int position) {

		if (feed.author != null) {
			// The menu button is visible for the signed-in user's own posts, for business posts,
			// and for page posts the user may post to.
			if (feed.author.userID.equals(saveData
					.getStringData("PREF_USER_ID"))
					|| feed.isBusiness == true) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		} else {
			if (feed.isAllowPostStatus || feed.isBusiness == true) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Business posts get the favourite, edit and delete menu only when the user owns
				// them or may post to the page and they are not shares; other business posts get
				// the favourite-only menu. Non-business posts get edit and delete for owners,
				// delete only for others.
				if (feed.isBusiness == true) {
					if (feed.author != null) {
						if (feed.author.userID.equals(saveData
								.getStringData("PREF_USER_ID"))
								&& !feed.isShare) {
							optionBusiness(v, feed, position);
						} else {
							optionNotOwnerBusiness(v, feed, position);
						}
					} else {

						if (feed.isAllowPostStatus && !feed.isShare) {

							optionBusiness(v, feed, position);
						} else {
							optionNotOwnerBusiness(v, feed, position);
						}
					}

				} else {
					if (feed.author != null) {
						if (feed.author.userID.equals(saveData
								.getStringData("PREF_USER_ID"))) {
							optionEdit(v, feed, position);
						} else {
							optionHideEdit(v, feed, position);
						}
					} else {

						if (feed.isAllowPostStatus) {

							optionEdit(v, feed, position);
						} else {
							optionHideEdit(v, feed, position);
						}
					}
				}
			}
		});
	}

	/**
	 * Page posts that allow broadcasting go to the broadcast audience screen; every other post
	 * opens the share choice dialog.
	 */
	void setShareFunction(View v, final JSocialFeed feed, final int position) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (feed.author == null) {

					if (feed.isAllowSpeedCast) {
						// The media list is cleared first so an earlier post's media are not
						// carried over; media URLs, page and post go through getData, while ids
						// and counts go in extras.
						getData.medias.clear();

						for (int i = 0; i < feed.medias.size(); i++) {
							getData.medias.add(feed.medias.get(i).mediaUrl);
						}

						getData.pages = feed.page;
						getData.socialFeed = feed;
						System.out.println("uri.page.joinedAndLikeCount = "
								+ feed.page.joinedAndLikeCount);
						Intent intent = new Intent();
						intent.setClass(getContext(),
								BroadcastCastomUserLevelActivity.class);
						intent.putExtra("EXTRA_PAGE_ID",
								feed.page.id.toString());
						intent.putExtra("pageLikeCount", feed.page.likeCount);
						intent.putExtra("pageJoinedCount",
								feed.page.memberCount);
						intent.putExtra("joinedAndLikeCount",
								feed.page.joinedAndLikeCount);
						intent.putExtra("feedId", feed.id.toString());
						getContext().startActivity(intent);
					} else {

						shareDialog(feed);
					}
				} else {

					shareDialog(feed);
				}
			}
		});
	}

	/**
	 * Dialog fragment created once in the constructor; shareDialog checks isVisible before showing
	 * it, so repeated taps do not stack copies.
	 */
	DialogFragment newFragment;
	/**
	 * Image URLs of the last tapped post, rebuilt on each image tap and passed to the viewer.
	 */
	String[] imageUrl;

	/**
	 * Shares a post's first image as a file. Offline, it shows the no-internet dialog; otherwise a
	 * loading dialog covers the download to a path named from the media id plus '.jpg'. On success
	 * the file is shared with the post text; on failure an unable-to-connect dialog offers a retry
	 * that runs this method again with the same arguments.
	 */
	void downloadImage(final JSocialFeed feed, final File file) {

		if (!InternetChecking.isNetworkAvailable(context)) {
			getData.noInternetDialog.show();
		} else {

			DialogValidation.loadingShow(context);

			getData.downloadFile(
					Service.getImageUrl(feed.medias.get(0).mediaUrl),
					SDService.saveTimeLineImagePath(feed.medias.get(0).id
							.toString() + ".jpg"), new MyAction() {
						@Override
						public void onSuccess() {

							super.onSuccess();
							DialogValidation.loadingDismiss();

							// The path is rebuilt from the media id so it matches the target path
							// given to downloadFile.
							File file = new File(
									SDService
											.saveTimeLineImagePath(feed.medias
													.get(0).id.toString()
													+ ".jpg"));

							getData.shareImageToIntent(context, file,
									feed.message);
						}

						@Override
						public void onFail() {
							super.onFail();
							DialogValidation.loadingDismiss();

							DialogValidation.showDialog(context,
									R.string.unable_to_connect,
									new MyAction() {
										public void onSuccess() {
											super.onSuccess();

											downloadImage(feed, file);
										}
									});
						}
					});
		}

	}

	/**
	 * Downloads every image of a post and shares them together. One false flag per media is
	 * created and handed to getData.downloadMultipleFile along with each index; onDownloadSuccess
	 * sets that index's flag and adds the file's Uri, and onSuccess shares the collected Uris with
	 * the post text.
	 */
	void downloadMultipleImage(final JSocialFeed feed) {

		if (!InternetChecking.isNetworkAvailable(context)) {
			getData.noInternetDialog.show();
		} else {
			DialogValidation.loadingShow(context);

			final ArrayList<Uri> imageUris = new ArrayList<Uri>();
			final ArrayList<Boolean> isAllDownload = new ArrayList<Boolean>();
			for (int i = 0; i < feed.medias.size(); i++) {
				isAllDownload.add(false);
			}

			for (int i = 0; i < feed.medias.size(); i++) {

				getData.downloadMultipleFile(isAllDownload,i,
						Service.getImageUrl(feed.medias.get(i).mediaUrl),
						SDService.saveTimeLineImagePath(feed.medias.get(i).id
								.toString() + ".jpg"), new MyAction() {
							@Override
							public void onSuccess() {
								super.onSuccess();

								getData.shareMultipleImageToIntent(context,
										imageUris, feed.message);
								DialogValidation.loadingDismiss();
							}

							@Override
							public void onDownloadSuccess(int position,File imageFile) {
								super.onDownloadSuccess(position,imageFile);
								
								isAllDownload.set(position, true);

								Uri imageUri = Uri.fromFile(imageFile);
								// Uris are appended in the order the downloads finish, which may
								// differ from the media order.
								imageUris.add(imageUri);
							}
							
							@Override
							public void onFail() {
								super.onFail();
								// A failed download dismisses the loading dialog and shows a short
								// toast, with no retry.
								DialogValidation.loadingDismiss();
								
								Toast.makeText(context, R.string.unable_to_connect,
										Toast.LENGTH_SHORT).show();

							}
						});
			}
		}
	}

	/**
	 * Builds the shared-post header with tappable names. The first span covers the poster's name
	 * from offset 0. Unless oldShareFeed is set, a second span covers the shared-from user or page
	 * name, located with the marker technique below; with oldShareFeed only the poster name is
	 * tappable.
	 */
	private SpannableString getClickableSpan(final JSocialFeed feed,
			String shareDisplay, final boolean oldShareFeed) {
		// Poster-name tap: the same routing as an avatar tap, without the owner-feed exception.
		View.OnClickListener nameListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				if (feed.author != null) {

					openUserFeedActivity(feed);
				} else {

					Intent pageIntent = null;

					if (feed.page.users.userID.equals(saveData
							.getStringData("PREF_USER_ID"))) {

						if (feed.page.pageType != null
								&& feed.page.pageType.trim().length() != 0) {
							pageIntent = new Intent(context,
									MyGBPageDetailActivity.class);
						} else {

							pageIntent = new Intent(context,
									MyAdminPageActivity.class);
						}

					} else if (feed.page.userPermission == null
							|| feed.page.userPermission.memberType == null) {

						if (feed.page.pageType != null
								&& feed.page.pageType.trim().length() != 0) {
							pageIntent = new Intent(context,
									GBUserTimelineActivity.class);
						} else {

							pageIntent = new Intent(context,
									UserTimelineActivity.class);
						}

					} else {
						if (feed.page.pageType != null
								&& feed.page.pageType.trim().length() != 0) {
							pageIntent = new Intent(context,
									MyGBPageDetailActivity.class);
						} else {

							pageIntent = new Intent(context,
									MyAdminPageActivity.class);
						}
					}

					pageIntent.putExtra("EXTRA_PAGE_ID", feed.page.id.toString());
					pageIntent.putExtra("EXTRA_PAGE_NAME", feed.page.accountName);
					context.startActivity(pageIntent);
				}
			}
		};

		// Shared-from tap: a shared-from user opens their profile or name card; otherwise the
		// shared-from page is routed with the owner, member or neither checks, using
		// sharedFromPage fields. Both outer branches act the same whether or not the post has an
		// author.
		View.OnClickListener sharedNameListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				if (feed.author != null) {
					if (feed.sharedFromAuthor != null) {

						openSharedFromUserFeedActivity(feed);
					} else {

						Intent pageIntent = null;

						if (feed.sharedFromPage.users.userID.equals(saveData
								.getStringData("PREF_USER_ID"))) {

							if (feed.sharedFromPage.pageType != null
									&& feed.sharedFromPage.pageType.trim()
											.length() != 0) {
								pageIntent = new Intent(context,
										MyGBPageDetailActivity.class);
							} else {

								pageIntent = new Intent(context,
										MyAdminPageActivity.class);
							}

						} else if (feed.sharedFromPage.userPermission == null
								|| feed.sharedFromPage.userPermission.memberType == null) {

							if (feed.sharedFromPage.pageType != null
									&& feed.sharedFromPage.pageType.trim()
											.length() != 0) {
								pageIntent = new Intent(context,
										GBUserTimelineActivity.class);
							} else {

								pageIntent = new Intent(context,
										UserTimelineActivity.class);
							}

						} else {
							if (feed.sharedFromPage.pageType != null
									&& feed.sharedFromPage.pageType.trim()
											.length() != 0) {
								pageIntent = new Intent(context,
										MyGBPageDetailActivity.class);
							} else {

								pageIntent = new Intent(context,
										MyAdminPageActivity.class);
							}
						}

						pageIntent.putExtra("EXTRA_PAGE_ID",
								feed.sharedFromPage.id.toString());
						pageIntent.putExtra("EXTRA_PAGE_NAME",
								feed.sharedFromPage.accountName);
						context.startActivity(pageIntent);
					}
				} else {
					if (feed.sharedFromAuthor != null) {

						openSharedFromUserFeedActivity(feed);
					} else {

						Intent pageIntent = null;

						if (feed.sharedFromPage.users.userID.equals(saveData
								.getStringData("PREF_USER_ID"))) {

							if (feed.sharedFromPage.pageType != null
									&& feed.sharedFromPage.pageType.trim()
											.length() != 0) {
								pageIntent = new Intent(context,
										MyGBPageDetailActivity.class);
							} else {

								pageIntent = new Intent(context,
										MyAdminPageActivity.class);
							}

						} else if (feed.sharedFromPage.userPermission == null
								|| feed.sharedFromPage.userPermission.memberType == null) {

							if (feed.sharedFromPage.pageType != null
									&& feed.sharedFromPage.pageType.trim()
											.length() != 0) {
								pageIntent = new Intent(context,
										GBUserTimelineActivity.class);
							} else {

								pageIntent = new Intent(context,
										UserTimelineActivity.class);
							}

						} else {
							if (feed.sharedFromPage.pageType != null
									&& feed.sharedFromPage.pageType.trim()
											.length() != 0) {
								pageIntent = new Intent(context,
										MyGBPageDetailActivity.class);
							} else {

								pageIntent = new Intent(context,
										MyAdminPageActivity.class);
							}
						}

						pageIntent.putExtra("EXTRA_PAGE_ID",
								feed.sharedFromPage.id.toString());
						pageIntent.putExtra("EXTRA_PAGE_NAME",
								feed.sharedFromPage.accountName);
						context.startActivity(pageIntent);
					}
				}
			}
		};

		SpannableString spanableInfo = new SpannableString(shareDisplay);
		if (!oldShareFeed) {

			String str = "";
			if (feed.author != null) {
				spanableInfo.setSpan(new Clickable(nameListener), 0,
						feed.author.displayName.length(),
						Spannable.SPAN_COMPOSING);

				str = feed.author.displayName;
			} else {
				spanableInfo.setSpan(new Clickable(nameListener), 0,
						feed.page.accountName.length(),
						Spannable.SPAN_COMPOSING);

				str = feed.page.accountName;
			}

			// locate the shared-from name by formatting with a marker text
			String splitText = "!#%&(123";
			String replaceWithText = getContext().getString(
					R.string.share_feed_name, str, splitText);
			// The template is formatted again with the same first name and a marker in place of
			// the second name; the marker's index is where the second name starts in shareDisplay,
			// whatever the language's word order. For example, if the text before the second name
			// is 'ABC shared ', the marker lands at 11 and a five-letter name is spanned from 11
			// to 16.
			int start = replaceWithText.indexOf(splitText);
			if (feed.sharedFromAuthor != null) {
				spanableInfo.setSpan(new Clickable2(sharedNameListener), start,
						feed.sharedFromAuthor.displayName.length() + start,
						Spannable.SPAN_COMPOSING);
			} else {
				spanableInfo.setSpan(new Clickable2(sharedNameListener), start,
						feed.sharedFromPage.accountName.length() + start,
						Spannable.SPAN_COMPOSING);
			}
		} else {

			spanableInfo.setSpan(new Clickable(nameListener), 0,
					feed.author.displayName.length(),
					Spannable.SPAN_COMPOSING);
		}

		return spanableInfo;
	}

	/**
	 * Span that forwards taps to a view listener and draws its text in the share_name colour
	 * without underline; Clickable below is identical and is used for the poster's name.
	 */
	class Clickable2 extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable2(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Setting the colour here overrides the default link colour, and switching the
			// underline off removes the default link underline.
			ds.setColor(getContext().getResources().getColor(
					R.color.share_name));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Poster-name span, drawn and forwarding taps the same way as Clickable2.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getContext().getResources().getColor(
					R.color.share_name));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Opens the post author's screen: another user's name card with their id and a name from
	 * getData.getUserName, or, for the signed-in user, the own-profile screen with the stored id
	 * and nickname.
	 */
	void openUserFeedActivity(JSocialFeed feed) {
		Intent i = new Intent();
		Log.i("feedlog2", "openUserFeedActivity");
		Log.i("feedlog2", "1." + feed.author.userID.toString());
		Log.i("feedlog2", "2." + SaveData.getStringData("PREF_USER_ID"));
		if (!(feed.author.userID.toString()).equals(SaveData
				.getStringData("PREF_USER_ID"))) {

			i.putExtra("userId", feed.author.userID.toString());
			i.putExtra(
					"userName",
					getData.getUserName(feed.author.displayName,
							feed.author.displayName));
			i.setClass(context, UserNameCardActivity.class);
		} else {

			i.putExtra("userId", SaveData.getStringData("PREF_USER_ID"));
			i.putExtra("userName",
					SaveData.getStringData("PREF_NICKNAME"));
			i.setClass(context, ProfileSelfInfoActivity.class);
		}
		context.startActivity(i);
	}

	/**
	 * Opens the shared-from user's screen. Unlike openUserFeedActivity, the id extra is put as the
	 * userID field itself rather than its string form, and the own-profile branch uses the shared
	 * author's id and name instead of the stored ones.
	 */
	void openSharedFromUserFeedActivity(JSocialFeed feed) {
		Intent i = new Intent();
		Log.i("feedlog2", "openSharedFromUserFeedActivity");
		if (!((feed.sharedFromAuthor.userID).toString())
				.equals(SaveData.getStringData("PREF_USER_ID"))) {

			i.putExtra("userId", feed.sharedFromAuthor.userID);
			i.putExtra(
					"userName",
					getData.getUserName(feed.sharedFromAuthor.displayName,
							feed.sharedFromAuthor.displayName));
			i.setClass(context, UserNameCardActivity.class);
		} else {

			i.putExtra("userId", feed.sharedFromAuthor.userID);
			i.putExtra("userName", feed.sharedFromAuthor.displayName);
			i.setClass(context, ProfileSelfInfoActivity.class);
		}
		context.startActivity(i);
	}

	/**
	 * Same choice as openUserFeedActivity, made for the author of the post's preview comment.
	 */
	void openSocialFeedCommentUserFeedActivity(JSocialFeed feed) {
		Intent i = new Intent();
		Log.i("feedlog2", "openSocialFeedCommentUserFeedActivity");
		Log.i("feedlog2", "1." + feed.socialFeedComment.author.userID.toString());
		Log.i("feedlog2", "2." + SaveData.getStringData("PREF_USER_ID"));
		if (!(feed.socialFeedComment.author.userID.toString()).equals(SaveData
				.getStringData("PREF_USER_ID"))) {

			i.putExtra("userId", feed.socialFeedComment.author.userID
					.toString());
			i.putExtra(
					"userName",
					getData.getUserName(feed.socialFeedComment.author.displayName,
							feed.socialFeedComment.author.displayName));
			i.setClass(context, UserNameCardActivity.class);
		} else {

			i.putExtra("userId", SaveData.getStringData("PREF_USER_ID"));
			i.putExtra("userName",
					SaveData.getStringData("PREF_NICKNAME"));
			i.setClass(context, ProfileSelfInfoActivity.class);
		}
		context.startActivity(i);
	}

	/**
	 * Reports one video view to the server; the reply and any error are ignored.
	 */
	void increaseViewVideoCount(String feedId) {
		try {
			Service.goldenBellViewVideo(feedId,
					new DataHandler<Transporter>(Transporter.class) {
						@Override
						public void onSuccess(Transporter data) {
							if (data.code == 0) {
							}
						}

						@Override
						public void onFailure(Throwable error) {

						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Current popup menu; each option method replaces it with a new one anchored to the tapped
	 * button.
	 */
	PopupMenu popup;
	/**
	 * Progress dialog shared by delete, favourite and share requests; each reply or failure
	 * handler dismisses it.
	 */
	ProgressDialog pd;
	/**
	 * Horizontal offset of the high-score users strip, saved by its scroll listener and restored
	 * on the next bind.
	 */
	int currentScrollPosition;

	/**
	 * Edit and delete menu for posts the user owns or may post to.
	 */
	void optionEdit(View v, final JSocialFeed feed, final int position) {
		if (popup != null) {
			popup = null;
		}
		popup = new PopupMenu(context, v);
		popup.getMenuInflater().inflate(
				R.menu.timeline_edit_delete_popout_menu, popup.getMenu());

		if (feed.feedType == 8 || feed.feedType == 9) { // remove Edit if is
														// voting feed
			popup.getMenu().removeItem(R.id.action_one);
		}
		// Edit on an event post (feedType 7) opens the event editor with the post in
		// getData.eventData and either the author's user id or the page id; other posts go to the
		// subclass edit hook.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_one:
					if (feed.feedType == 7) {

						if (feed.author != null) {
							getData.eventData = feed;
							Intent i = new Intent();
							i.putExtra("PREF_USER_ID", feed.author.userID.toString());
							i.setClass(getContext(), EditEventActivity.class);
							getContext().startActivity(i);
						} else {

							getData.eventData = feed;
							Intent i = new Intent();
							i.putExtra("EXTRA_PAGE_ID", feed.page.id.toString());
							i.setClass(getContext(), EditEventActivity.class);
							getContext().startActivity(i);
						}

					} else {
						edit(position);
					}
					break;

				case R.id.action_two:

					// Delete asks for confirmation, then hides the post on the server; only a zero
					// reply code removes the row through remove(position), while other codes and
					// failures show a server-error toast.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getContext());
					builder.setMessage(
							getContext().getString(
									R.string.confirm_delete_post))
							.setCancelable(false)
							.setPositiveButton(
									getContext().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											pd.show();
											Service.hiddenPost(
													feed.id.toString(),
													new DataHandler<Transporter>(
															Transporter.class) {
														@Override
														public void onSuccess(
																Transporter data) {
															pd.dismiss();
															if (data.code == 0) {
																remove(position);
															} else {
																Toast.makeText(getContext(),
																		getContext().getString(R.string.server_error),
																		Toast.LENGTH_SHORT).show();
															}

														}

														@Override
														public void onFailure(
																Throwable error) {
															pd.dismiss();
															Toast.makeText(
																	getContext(),
																	getContext()
																			.getString(
																					R.string.server_error),
																	Toast.LENGTH_SHORT)
																	.show();
														}

													});
										}
									})
							.setNegativeButton(
									getContext().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
					break;
				}
				return true;
			}
		});
		popup.show();
	}

	/**
	 * Menu for business posts the user may edit: favourite toggle, edit and delete. The first item
	 * is relabelled for favourites and then hidden, and vote posts lose the edit item.
	 */
	void optionBusiness(View v, final JSocialFeed feed, final int position) {
		if (popup != null) {
			popup = null;
		}
		popup = new PopupMenu(context, v);
		popup.getMenuInflater().inflate(
				R.menu.timeline_edit_business_popout_menu, popup.getMenu());

		if (feed.isFav) {
			popup.getMenu().getItem(0).setTitle(R.string.remove_business);
		}

		popup.getMenu().getItem(0).setVisible(false);

		if (feed.feedType == 8 || feed.feedType == 9) { // remove Edit if is
														// voting feed
			popup.getMenu().removeItem(R.id.action_two);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_one:

					// Favourite toggle: with isFav set, a confirmed removal calls removeFavFeed
					// and on code 0 runs business(position) and clears isFav; otherwise a
					// confirmed keep calls addFavFeed and on code 0 runs business(position). Only
					// the removal path changes isFav here.
					if (feed.isFav) {
						AlertDialog.Builder removeBuilder = new AlertDialog.Builder(
								getContext());
						removeBuilder.setMessage(
								getContext().getString(
										R.string.confirm_remove_business))
								.setCancelable(false)
								.setPositiveButton(
										getContext().getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

												pd.show();
												Service.removeFavFeed(
														feed.id.toString(),
														new DataHandler<Transporter>(
																Transporter.class) {
															@Override
															public void onSuccess(
																	Transporter data) {
																pd.dismiss();
																if (data.code == 0) {
																	business(position);
																	feed.isFav = false;
																} else {
																	Toast.makeText(getContext(),
																			getContext().getString(R.string.server_error),
																			Toast.LENGTH_SHORT).show();
																}

															}

															@Override
															public void onFailure(
																	Throwable error) {
																pd.dismiss();
																Toast.makeText(
																		getContext(),
																		getContext()
																				.getString(
																						R.string.server_error),
																		Toast.LENGTH_SHORT)
																		.show();
															}

														});
											}
										})
								.setNegativeButton(
										getContext().getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog removeAlert = removeBuilder.create();
						removeAlert.show();
						// This break leaves the switch so the keep dialog below is not built as
						// well.
						break;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getContext());
					builder.setMessage(
							getContext().getString(
									R.string.confirm_keep_business))
							.setCancelable(false)
							.setPositiveButton(
									getContext().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											pd.show();
											Service.addFavFeed(
													feed.id.toString(),
													new DataHandler<Transporter>(
															Transporter.class) {
														@Override
														public void onSuccess(
																Transporter data) {
															pd.dismiss();
															if (data.code == 0) {
																business(position);
															} else {
																Toast.makeText(getContext(),
																		getContext().getString(R.string.server_error),
																		Toast.LENGTH_SHORT).show();
															}

														}

														@Override
														public void onFailure(
																Throwable error) {
															pd.dismiss();
															Toast.makeText(
																	getContext(),
																	getContext()
																			.getString(
																					R.string.server_error),
																	Toast.LENGTH_SHORT)
																	.show();
														}

													});
										}
									})
							.setNegativeButton(
									getContext().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
					break;

				// Edit item: the same event and non-event handling as in optionEdit.
				case R.id.action_two:
					if (feed.feedType == 7) {
						if (feed.author != null) {
							getData.eventData = feed;
							Intent i = new Intent();
							i.putExtra("PREF_USER_ID", feed.author.userID.toString());
							i.setClass(getContext(), EditEventActivity.class);
							getContext().startActivity(i);
						} else {

							getData.eventData = feed;
							Intent i = new Intent();
							i.putExtra("EXTRA_PAGE_ID", feed.page.id.toString());
							i.setClass(getContext(), EditEventActivity.class);
							getContext().startActivity(i);
						}
					} else {
						edit(position);
					}
					break;

				// Delete item: the same confirm-and-hide flow as in optionEdit.
				case R.id.action_three:

					AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(
							getContext());
					deleteBuilder.setMessage(
							getContext().getString(
									R.string.confirm_delete_post))
							.setCancelable(false)
							.setPositiveButton(
									getContext().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											pd.show();
											Service.hiddenPost(
													feed.id.toString(),
													new DataHandler<Transporter>(
															Transporter.class) {
														@Override
														public void onSuccess(
																Transporter data) {
															pd.dismiss();
															if (data.code == 0) {
																remove(position);
															} else {
																Toast.makeText(getContext(),
																		getContext().getString(R.string.server_error),
																		Toast.LENGTH_SHORT).show();
															}

														}

														@Override
														public void onFailure(
																Throwable error) {
															pd.dismiss();
															Toast.makeText(
																	getContext(),
																	getContext()
																			.getString(
																					R.string.server_error),
																	Toast.LENGTH_SHORT)
																	.show();
														}

													});
										}
									})
							.setNegativeButton(
									getContext().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog deleteAlert = deleteBuilder.create();
					deleteAlert.show();
					break;
				}
				return true;
			}
		});
		popup.show();
	}

	/**
	 * Favourite-only menu for business posts the user may not edit; its single item toggles
	 * favourite state as in optionBusiness, relabelled when the post is already a favourite.
	 */
	void optionNotOwnerBusiness(View v, final JSocialFeed feed,
			final int position) {
		if (popup != null) {
			popup = null;
		}
		popup = new PopupMenu(context, v);
		popup.getMenuInflater().inflate(
				R.menu.timeline_business_popout_only_menu, popup.getMenu());

		if (feed.isFav) {
			popup.getMenu().getItem(0).setTitle(R.string.remove_business);
		}

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_one:

					if (feed.isFav) {
						AlertDialog.Builder removeBuilder = new AlertDialog.Builder(
								getContext());
						removeBuilder.setMessage(
								getContext().getString(
										R.string.confirm_remove_business))
								.setCancelable(false)
								.setPositiveButton(
										getContext().getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

												pd.show();
												Service.removeFavFeed(
														feed.id.toString(),
														new DataHandler<Transporter>(
																Transporter.class) {
															@Override
															public void onSuccess(
																	Transporter data) {
																pd.dismiss();
																if (data.code == 0) {
																	business(position);
																	feed.isFav = false;
																} else {
																	Toast.makeText(getContext(),
																			getContext().getString(R.string.server_error),
																			Toast.LENGTH_SHORT).show();
																}

															}

															@Override
															public void onFailure(
																	Throwable error) {
																pd.dismiss();
																Toast.makeText(
																		getContext(),
																		getContext()
																				.getString(
																						R.string.server_error),
																		Toast.LENGTH_SHORT)
																		.show();
															}

														});
											}
										})
								.setNegativeButton(
										getContext().getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog removeAlert = removeBuilder.create();
						removeAlert.show();
						break;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getContext());
					builder.setMessage(
							getContext().getString(
									R.string.confirm_keep_business))
							.setCancelable(false)
							.setPositiveButton(
									getContext().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											pd.show();
											Service.addFavFeed(
													feed.id.toString(),
													new DataHandler<Transporter>(
															Transporter.class) {
														@Override
														public void onSuccess(
																Transporter data) {
															pd.dismiss();
															if (data.code == 0) {
																business(position);
															} else {
																Toast.makeText(getContext(),
																		getContext().getString(R.string.server_error),
																		Toast.LENGTH_SHORT).show();
															}

														}

														@Override
														public void onFailure(
																Throwable error) {
															pd.dismiss();
															Toast.makeText(
																	getContext(),
																	getContext()
																			.getString(
																					R.string.server_error),
																	Toast.LENGTH_SHORT)
																	.show();
														}

													});
										}
									})
							.setNegativeButton(
									getContext().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
					break;

				}
				return true;
			}
		});
		popup.show();
	}

	/**
	 * Delete-only menu for posts the user may not edit; its single item runs the same
	 * confirm-and-hide flow as optionEdit.
	 */
	void optionHideEdit(View v, final JSocialFeed feed, final int position) {
		if (popup != null) {
			popup = null;
		}
		popup = new PopupMenu(context, v);
		popup.getMenuInflater().inflate(R.menu.timeline_delete_popout_menu,
				popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_one:

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getContext());
					builder.setMessage(
							getContext().getString(
									R.string.confirm_delete_post))
							.setCancelable(false)
							.setPositiveButton(
									getContext().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											pd.show();
											Service.hiddenPost(
													feed.id.toString(),
													new DataHandler<Transporter>(
															Transporter.class) {
														@Override
														public void onSuccess(
																Transporter data) {
															pd.dismiss();
															if (data.code == 0) {
																remove(position);
															} else {
																Toast.makeText(getContext(),
																		getContext().getString(R.string.server_error),
																		Toast.LENGTH_SHORT).show();
															}

														}

														@Override
														public void onFailure(
																Throwable error) {
															pd.dismiss();
															Toast.makeText(
																	getContext(),
																	getContext()
																			.getString(
																					R.string.server_error),
																	Toast.LENGTH_SHORT)
																	.show();
														}

													});
										}
									})
							.setNegativeButton(
									getContext().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
					break;
				}
				return true;
			}
		});
		popup.show();
	}

	/**
	 * Offers three ways to share, by index in the share_picker array: 0 reposts publicly after a
	 * confirmation, 1 shares to picked friends, 2 hands the post to other apps. Each network step
	 * shows the shared progress dialog until its reply or failure.
	 */
	void shareDialog(final JSocialFeed feed) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.share).setItems(R.array.share_picker,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:

							AlertDialog.Builder builder = new AlertDialog.Builder(
									getContext());
							builder.setMessage(R.string.share_message)
									.setPositiveButton(R.string.yes,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

													pd.show();
													Service.shareToPublicPost(
															feed.id.toString(),
															new DataHandler<Transporter>(
																	Transporter.class) {
																@Override
																public void onSuccess(
																		Transporter data) {
																	// A non-zero code shows the app's connection-failure
																	// message; a zero code needs no further UI.
																	if (data.code == 0) {

																	} else {
																		getData.displayConnectionFail();

																	}
																	pd.dismiss();
																}

																@Override
																public void onFailure(
																		Throwable error) {
																	pd.dismiss();
																	Toast.makeText(
																			getContext(),
																			getContext()
																					.getString(
																							R.string.connect_fail),
																			Toast.LENGTH_SHORT)
																			.show();
																}

															});
												}
											})
									.setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

												}
											});
							builder.show();
							break;
						case 1:
							pd.show();
							// Friends eligible for this post are fetched first; the picker is
							// built only after the reply arrives.
							Service.getShareBuddyList(feed.id.toString(),
									new DataHandler<UserCovers>(
											UserCovers.class) {
										@Override
										public void onSuccess(final UserCovers data) {
											if (data.code == 0) {
												if (data.buddylist.size() != 0) {
													String userName[] = new String[data.buddylist
															.size()];
													for (int i = 0; i < userName.length; i++) {
														userName[i] = data.buddylist
																.get(i).displayName;
													}

													// Holds the checked indices into buddylist as
													// Integer objects.
													final ArrayList mSelectedItems = new ArrayList();

													AlertDialog.Builder builder = new AlertDialog.Builder(
															getContext());
													builder.setTitle(
															R.string.share_to_friends)
															.setMultiChoiceItems(
																	userName,
																	null,
																	new DialogInterface.OnMultiChoiceClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which,
																				boolean isChecked) {
																			// Unchecking removes the entry with Integer.valueOf,
																			// so ArrayList.remove(Object) drops that value;
																			// passing the plain int would call remove(index) and
																			// drop a different entry or throw.
																			if (isChecked) {
																				// If
																				// the
																				// user
																				// checked
																				// the
																				// item,
																				// add
																				// it
																				// to
																				// the
																				// selected
																				// items
																				mSelectedItems
																						.add(which);
																			} else if (mSelectedItems
																					.contains(which)) {
																				// Else,
																				// if
																				// the
																				// item
																				// is
																				// already
																				// in
																				// the
																				// array,
																				// remove
																				// it
																				mSelectedItems
																						.remove(Integer
																								.valueOf(which));
																			}
																		}
																	})
															.setPositiveButton(
																	R.string.ok,
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int id) {

																			// Checked indices are mapped back to buddylist user
																			// ids in the order they were checked, then shared in
																			// a single request.
																			if (mSelectedItems
																					.size() != 0) {

																				System.out
																						.println("select = "
																								+ String.valueOf(mSelectedItems));
																				String userId[] = new String[mSelectedItems
																						.size()];
																				for (int i = 0; i < mSelectedItems
																						.size(); i++) {
																					userId[i] = data.buddylist
																							.get((Integer) mSelectedItems
																									.get(i)).userID
																							.toString();
																				}

																				pd.show();
																				Service.shareToFriendsPost(
																						feed.id.toString(),
																						userId,
																						new DataHandler<Transporter>(
																								Transporter.class) {
																							@Override
																							public void onSuccess(
																									Transporter data) {
																								if (data.code == 0) {

																								}
																								pd.dismiss();
																							}

																							@Override
																							public void onFailure(
																									Throwable error) {
																								pd.dismiss();
																								Toast.makeText(
																										getContext(),
																										getContext()
																												.getString(
																														R.string.connect_fail),
																										Toast.LENGTH_SHORT)
																										.show();
																							}

																						});

																			} else {
																				// With nothing checked, the shared 'select at least
																				// one friend' fragment is shown unless it is already
																				// visible; the cast requires the context to be a
																				// FragmentActivity.
																				if (!newFragment
																						.isVisible()) {
																					newFragment
																							.show(((FragmentActivity) context)
																									.getSupportFragmentManager(),
																									"missiles");
																				}
																			}
																		}
																	})
															.setNegativeButton(
																	R.string.cancel,
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int id) {

																		}
																	});
													builder.show();

												} else {
													// An empty friend list shows a one-button 'friend
													// not found' message instead of the picker.
													AlertDialog.Builder builder = new AlertDialog.Builder(
															getContext());
													builder.setMessage(
															R.string.friend_not_found)
															.setPositiveButton(
																	R.string.ok,
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int id) {

																		}
																	});
													AlertDialog dialog = builder
															.create();
													builder.show();
												}
											}

											// The progress dialog is dismissed after either dialog
											// is built, and also when the reply code is non-zero.
											pd.dismiss();
										}

										@Override
										public void onFailure(Throwable error) {
											pd.dismiss();
											Toast.makeText(
													getContext(),
													getContext()
															.getString(
																	R.string.connect_fail),
													Toast.LENGTH_SHORT).show();
										}

									});
							break;
						case 2:

							System.out.println("Medias SIZE = "
									+ feed.medias.size());
							// External share picks by media count: one image reuses the cached
							// file if it exists and downloads it otherwise, several images are all
							// downloaded, and a post with none shares only its text.
							if (feed.medias != null
									&& feed.medias.size() != 0) {

								if (feed.medias.size() == 1) {

									File file = new File(
											SDService.saveTimeLineImagePath(feed.medias
													.get(0).id.toString()
													+ ".jpg"));
									if (file.exists()) {
										getData.shareImageToIntent(context, file,
												feed.message);
									} else {

										downloadImage(feed, file);

									}
								} else {
									downloadMultipleImage(feed);
								}
							} else {
								System.out.println("Send TEXT");
								getData.shareTextToIntent(context, feed.message);
							}
							break;
						}
					}
				});
		builder.show();

	}

	/**
	 * A user-written preview comment opens that user's screen. A page comment picks its screen
	 * from the post's page fields with the owner, member or neither checks, while the id and name
	 * extras come from the comment's own page.
	 */
	void commentUserClickFunction(View v, final JSocialFeed feed) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				if (feed.socialFeedComment.author != null) {

					openSocialFeedCommentUserFeedActivity(feed);
				} else {

					Intent pageIntent = null;

					if (feed.page.users.userID.equals(saveData
							.getStringData("PREF_USER_ID"))) {

						if (feed.page.pageType != null
								&& feed.page.pageType.trim().length() != 0) {
							pageIntent = new Intent(context,
									MyGBPageDetailActivity.class);
						} else {

							pageIntent = new Intent(context,
									MyAdminPageActivity.class);
						}

					} else if (feed.page.userPermission == null
							|| feed.page.userPermission.memberType == null) {

						if (feed.page.pageType != null
								&& feed.page.pageType.trim().length() != 0) {
							pageIntent = new Intent(context,
									GBUserTimelineActivity.class);
						} else {

							pageIntent = new Intent(context,
									UserTimelineActivity.class);
						}

					} else {
						if (feed.page.pageType != null
								&& feed.page.pageType.trim().length() != 0) {
							pageIntent = new Intent(context,
									MyGBPageDetailActivity.class);
						} else {

							pageIntent = new Intent(context,
									MyAdminPageActivity.class);
						}
					}

					pageIntent.putExtra("EXTRA_PAGE_ID",
							feed.socialFeedComment.page.id.toString());
					pageIntent.putExtra("EXTRA_PAGE_NAME",
							feed.socialFeedComment.page.accountName);
					context.startActivity(pageIntent);
				}

			}
		});

	}

	/**
	 * Fills the author line of a row: verify badge, avatar through the shared holder, and either a
	 * gray shared-post header with tappable names or the plain poster name in black with its own
	 * tap action.
	 */
	void setDisplayName(TextView v, final JSocialFeed feed) {

		if (feed.author != null) {
			// Verified authors get the verify icon to the right of the name, 10 px from it; others
			// have drawable and padding cleared so a recycled row loses the badge.
			if (feed.author.isVerify == true) {

				v.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.mipmap.ic_verify, 0);
				v.setCompoundDrawablePadding(10);
			} else {

				v.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				v.setCompoundDrawablePadding(0);
			}
			// The avatar goes into the holder of the row being bound; the group video layout has
			// no avatar view, so its null field skips the load.
			if (holder.mUserIcon != null)
			Glide.with(context)
					.load(Service
							.getUserIconAbsoluteUrl(String
									.valueOf(feed.author.userID))
							+ "/" + getData.getAvatarSize())
					.signature(new StringSignature(feed.author.avatar.date))
					.placeholder(R.mipmap.placeholder_user).centerCrop()
					.crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(new GlideRoundTransform(context, 10))
					.into(holder.mUserIcon);

		} else {

			if (holder.mUserIcon != null)
			Glide.with(context)
					.load(Service.getImageUrl(String
							.valueOf(feed.page.accountImage))
							+ "/" + getData.getAvatarSize())
					.centerCrop().placeholder(R.mipmap.place_holder_pages)
					.crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(new GlideRoundTransform(context, 10))
					.into(holder.mUserIcon);

		}

		// isShare is a nullable flag, so null counts as not shared.
		if (feed.isShare != null && feed.isShare == true) {

			try {
				v.setTextColor(Color.parseColor("#8D8D8D"));

				// The shared-from name is the user, else the page, else the generic 'friend' text;
				// only that last case passes oldShareFeed, so no second span is placed on the
				// generic word.
				if (feed.author != null) {
					if (feed.sharedFromAuthor != null) {

						v.setText(getClickableSpan(
								feed,
								getContext().getString(
										R.string.share_feed_name,
										feed.author.displayName,
										feed.sharedFromAuthor.displayName),
								false));
					} else {

						if (feed.sharedFromPage != null) {

							v.setText(getClickableSpan(
									feed,
									getContext().getString(
											R.string.share_feed_name,
											feed.author.displayName,
											feed.sharedFromPage.accountName),
									false));
						} else {

							v.setText(getClickableSpan(
									feed,
									getContext().getString(
											R.string.share_feed_name,
											feed.author.displayName,
											getContext()
													.getString(R.string.friend)),
									true));
						}
					}

				} else {
					if (feed.sharedFromAuthor != null) {

						v.setText(getClickableSpan(
								feed,
								getContext().getString(
										R.string.share_feed_name, feed.page.accountName,
										feed.sharedFromAuthor.displayName),
								false));
					} else {

						if (feed.sharedFromPage != null) {

							v.setText(getClickableSpan(
									feed,
									getContext().getString(
											R.string.share_feed_name, feed.page.accountName,
											feed.sharedFromPage.accountName),
									false));
						} else {

							v.setText(getClickableSpan(
									feed,
									getContext().getString(
											R.string.share_feed_name, feed.page.accountName,
											getContext()
													.getString(R.string.friend)),
									true));
						}
					}
				}

				// LinkMovementMethod lets the clickable spans receive taps; without it the names
				// would not react.
				v.setMovementMethod(LinkMovementMethod.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i("feedlog", "is share " + v.getText());

			// An empty listener replaces any name tap left from an earlier bind, so on shared
			// posts only the spans respond.
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

		} else {

			if (feed.author != null) {
				v.setText(feed.author.displayName);
			} else {
				v.setText(feed.page.accountName);
			}

			Log.i("feedlog", "uri = " + feed.message);

			Log.i("feedlog", "message " + v.getText());

			// The colour is reset to black because a recycled row may still be gray from a shared
			// post.
			v.setTextColor(Color.parseColor("#000000"));

			// Plain-name tap: the author's screen for user posts, otherwise the same page routing
			// as an avatar tap.
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (feed.author != null) {

						openUserFeedActivity(feed);
					} else {

						Intent pageIntent = null;

						if (feed.page.users.userID.equals(saveData
								.getStringData("PREF_USER_ID"))) {

							if (feed.page.pageType != null
									&& feed.page.pageType.trim().length() != 0) {
								pageIntent = new Intent(context,
										MyGBPageDetailActivity.class);
							} else {

								pageIntent = new Intent(context,
										MyAdminPageActivity.class);
							}

						} else if (feed.page.userPermission == null
								|| feed.page.userPermission.memberType == null) {

							if (feed.page.pageType != null
									&& feed.page.pageType.trim().length() != 0) {
								pageIntent = new Intent(context,
										GBUserTimelineActivity.class);
							} else {

								pageIntent = new Intent(context,
										UserTimelineActivity.class);
							}

						} else {
							if (feed.page.pageType != null
									&& feed.page.pageType.trim().length() != 0) {
								pageIntent = new Intent(context,
										MyGBPageDetailActivity.class);
							} else {

								pageIntent = new Intent(context,
										MyAdminPageActivity.class);
							}
						}

						pageIntent.putExtra("EXTRA_PAGE_ID",
								feed.page.id.toString());
						pageIntent.putExtra("EXTRA_PAGE_NAME",
								feed.page.accountName);
						context.startActivity(pageIntent);
					}
				}
			});

		}
	}

	/**
	 * Sends the chosen option ids for a post. A timeout timer is started first, and if it fires
	 * its callback closes loading and shows unable-to-connect. On code 0 the returned post
	 * replaces the entry at position and the list redraws with the new counts and selections;
	 * every reply or failure stops the timer.
	 */
	void votePost(Long feedId, ArrayList<String> optionID, final int position) {
		if (!InternetChecking.isNetworkAvailable(context)) {
			getData.noInternetDialog.show();
		} else {
			getData.startAPICountDownTimer(new MyAction() {
				@Override
				public void onSuccess() {
					super.onSuccess();
					DialogValidation.loadingDismiss();
					DialogValidation.showOneButtonDialog(context,
							R.string.unable_to_connect);
				}
			});
			DialogValidation.loadingShow(context);
			Service.votePost(feedId, optionID,
					new DataHandler<SocialFeedCovers>(SocialFeedCovers.class) {
						@Override
						public void onSuccess(SocialFeedCovers data) {
							if (data.code == 0) {
								socialFeedList.set(position, data.socialFeed);
								notifyDataSetChanged();
							} else {
								DialogValidation.showOneButtonDialog(context,
										R.string.unable_to_connect);
							}
							getData.stopAPICountDownTimer();
							DialogValidation.loadingDismiss();
						}

						@Override
						public void onFailure(Throwable error) {
							getData.stopAPICountDownTimer();
							DialogValidation.loadingDismiss();
							DialogValidation.showOneButtonDialog(context,
									R.string.unable_to_connect);
						}
					});
		}
	}

	/**
	 * Asks to join highScorePage. Offline, a dialog offers to open system settings. On success the
	 * page is marked requested and the request id saved, which cancelJoinRequest needs, and the
	 * redraw then shows 'pending'.
	 */
	void requestJoinPage() {
		if (!InternetChecking.isNetworkAvailable(context)) {
			DialogValidation.noInternetDialog(context, new MyAction() {
				@Override
				public void onSuccess() {
					super.onSuccess();
					// Devices above API level 13 open the general settings screen; older ones open
					// the wireless settings screen.
					if (Build.VERSION.SDK_INT > 13) {
						context.startActivity(new Intent(
								"android.settings.SETTINGS"));
					} else {
						context.startActivity(new Intent(
								"android.settings.WIRELESS_SETTINGS"));
					}
				}
			});
		} else {
			getData.startAPICountDownTimer(new MyAction() {
				@Override
				public void onSuccess() {
					super.onSuccess();
					DialogValidation.showOneButtonDialog(context,
							R.string.unable_to_connect);
					DialogValidation.loadingDismiss();
				}
			});
			DialogValidation.loadingShow(context);
			Service.requestJoinPage(highScorePage.id.toString(),
					new DataHandler<JPageJoinRequestsCover>(
							JPageJoinRequestsCover.class) {
						@Override
						public void onSuccess(JPageJoinRequestsCover data) {
							if (data.code == 0) {
								highScorePage.isRequested = true;
								highScorePage.pageJoinRequestID = data.pageJoinRequest.pageJoinRequestID;
								notifyDataSetChanged();
							} else {
								DialogValidation.showOneButtonDialog(context,
										R.string.unable_to_connect);
							}
							getData.stopAPICountDownTimer();
							DialogValidation.loadingDismiss();
						}

						@Override
						public void onFailure(Throwable error) {
							System.out.println("data error= " + error);
							getData.stopAPICountDownTimer();
							DialogValidation.showOneButtonDialog(context,
									R.string.unable_to_connect);
							DialogValidation.loadingDismiss();
						}
					});
		}
	}

	/**
	 * Withdraws the join request whose id is stored on highScorePage; success clears isRequested
	 * so the redraw shows 'join' again. Same offline and timeout handling as requestJoinPage.
	 */
	void cancelJoinRequest() {
		if (!InternetChecking.isNetworkAvailable(context)) {
			DialogValidation.noInternetDialog(context, new MyAction() {
				@Override
				public void onSuccess() {
					super.onSuccess();
					if (Build.VERSION.SDK_INT > 13) {
						context.startActivity(new Intent(
								"android.settings.SETTINGS"));
					} else {
						context.startActivity(new Intent(
								"android.settings.WIRELESS_SETTINGS"));
					}
				}
			});
		} else {
			getData.startAPICountDownTimer(new MyAction() {
				@Override
				public void onSuccess() {
					super.onSuccess();
					DialogValidation.showOneButtonDialog(context,
							R.string.unable_to_connect);
					DialogValidation.loadingDismiss();
				}
			});
			DialogValidation.loadingShow(context);
			Service.cancelJoinRequest(highScorePage.pageJoinRequestID,
					new DataHandler<Transporter>(Transporter.class) {
						@Override
						public void onSuccess(Transporter data) {
							if (data.code == 0) {
								highScorePage.isRequested = false;
								notifyDataSetChanged();
							} else {
								DialogValidation.showOneButtonDialog(context,
										R.string.unable_to_connect);
							}
							getData.stopAPICountDownTimer();
							DialogValidation.loadingDismiss();
						}

						@Override
						public void onFailure(Throwable error) {
							System.out.println("data error= " + error);
							getData.stopAPICountDownTimer();
							DialogValidation.showOneButtonDialog(context,
									R.string.unable_to_connect);
							DialogValidation.loadingDismiss();
						}
					});
		}
	}

	/**
	 * Opens the high-score page after putting it in getData.pages, with isPagesSQL cleared, for
	 * the next screen. Owners and members go to the group page detail, or to the official group
	 * when isOpenOfficialPage is set, for pages with a pageType, and to the admin page otherwise;
	 * everyone else goes to the group timeline or official group, or to the plain timeline.
	 */
	void openHighScorePage() {
		try {
			getData.isPagesSQL = false;
			getData.pages = highScorePage;

			Intent intent = null;

			if (getData.pages.users.userID.equals(saveData
					.getStringData("PREF_USER_ID"))) {

				if (getData.pages.pageType != null
						&& getData.pages.pageType.trim().length() != 0) {
					if (!getData.pages.isOpenOfficialPage) {
						intent = new Intent(context,
								MyGBPageDetailActivity.class);
					} else {
						intent = new Intent(context, GBActivity.class);
						intent.putExtra("EXTRA_GROUP_ID",
								getData.pages.officialPageId.toString());
					}
				} else {
					intent = new Intent(context, MyAdminPageActivity.class);
				}

			} else if (getData.pages.userPermission != null
					&& getData.pages.userPermission.memberType != null) {

				if (getData.pages.pageType != null
						&& getData.pages.pageType.trim().length() != 0) {
					if (!getData.pages.isOpenOfficialPage) {
						intent = new Intent(context,
								MyGBPageDetailActivity.class);
					} else {
						intent = new Intent(context, GBActivity.class);
						intent.putExtra("EXTRA_GROUP_ID",
								getData.pages.officialPageId.toString());
					}
				} else {
					intent = new Intent(context, MyAdminPageActivity.class);
				}

			} else if (getData.pages.pageType != null
					&& getData.pages.pageType.trim().length() != 0) {
				if (!getData.pages.isOpenOfficialPage) {
					intent = new Intent(context, GBUserTimelineActivity.class);
				} else {
					intent = new Intent(context, GBActivity.class);
					intent.putExtra("EXTRA_GROUP_ID",
							getData.pages.officialPageId.toString());
				}
			} else {
				intent = new Intent(context, UserTimelineActivity.class);
			}

			// Because && binds tighter than ||, the test reads: typed and not official, or
			// pageType blank, or pageType null; only official typed pages skip the id and name
			// extras.
			if (intent != null) {
				// official pages are opened by group id only
				if (getData.pages.pageType != null
						&& getData.pages.pageType.trim().length() != 0
						&& !getData.pages.isOpenOfficialPage
						|| getData.pages.pageType != null
						&& getData.pages.pageType.trim().length() == 0
						|| getData.pages.pageType == null) {
					intent.putExtra("EXTRA_PAGE_ID",
							String.valueOf(getData.pages.id));
					intent.putExtra("EXTRA_PAGE_NAME",
							String.valueOf(getData.pages.accountName));
				}
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Union of the views that every row kind uses; each inflation case in getView fills only its
	 * own subset and leaves the rest null, so binding code may touch only the fields its kind set.
	 */
	class ViewHolder {
		TextView mAuthor;
		TextView mMessageId;
		ImageView mUserIcon;
		TextView mUserPostedAt;
		ImageView mLikeIcon;
		ImageView mOption;
		TextView mLikeCount;
		LinearLayout mLikeIconFunction;
		TextView mCommentCount;
		MaterialRippleLayout mCommentIcon;
		LinearLayout mViewImageUpload;
		/**
		 * Cover or thumbnail image of event and video posts.
		 */
		ImageView userPostedImage;

		TextView mEventOn;
		TextView mDateTime;
		TextView mAddress;
		RelativeLayout mEventPlaceHolder;
		TextView mEventPlaceHolderDate;
		TextView mEventPlaceHolderMonth;
		TextView mEventInfo;

		TextView mDuration;
		RelativeLayout mVideoLayout;

		TextView mGBLoadMoreBtn;
		ImageView mGroupIcon;
		TextView mGroupName;
		TextView mGBCategory;
		RelativeLayout mGroupLayout;

		/**
		 * Business badge, looked up by every post layout except the group video one.
		 */
		TextView mBusiness;

		TextView mShare;
		TextView mShareCount;
		MaterialRippleLayout mShareLayout;

		RelativeLayout mCommentLayout;
		ImageView mCommentUserIcon;
		TextView mCommentUserName;
		TextView mCommentUserPostAt;
		TextView mCommentMsg;
		TextView mTotalLikeWithComment;

		TextView mUserMessage;
		TextView mViewUserCount;
		LinearLayout mFeedBg;

		TextView mVoteSubmitBtn;
		LinearLayout mVoteAnswerLayout;

		/**
		 * Views of the high-score users strip.
		 */
		RelativeLayout mLoadMoreBtn;
		LinearLayout mUserList;
		CustomScrollView mScrollView;

		/**
		 * Views of the high-score page row.
		 */
		TextView mHighScorePagePosition;
		ImageView mHighScorePageIcon;
		TextView mHighScorePageName;
		TextView mFollowBtn;

		/**
		 * Profession or category line under the author name.
		 */
		TextView mPosition;

	}
}
