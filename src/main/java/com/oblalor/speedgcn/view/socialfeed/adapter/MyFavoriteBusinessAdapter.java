/*
 * Turns a list of social feed posts (JSocialFeed) into list rows using seven layouts, and wires
 * each tap on a row to an activity launch, a server request or a popup menu. getItemViewType picks
 * the layout from feedType and the media count. getView inflates a row or reuses one through a
 * ViewHolder kept in the view's tag, then binds the data. The set*Function helpers then attach
 * listeners that capture the bound feed and its list position. Row-level list changes (edit,
 * remove, like, unlike) are passed to a subclass through abstract methods, which the listeners
 * call around the matching Service requests. The constructor casts the context to Activity, and
 * the shared dialogs, popup and holder field are all touched from getView and click callbacks, so
 * the adapter is meant to run on the UI thread.
 */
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
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.MaterialRippleLayout;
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
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.model.json.UserCovers;
import com.oblalor.speedgcn.view.gb.GBActivity;
import com.oblalor.speedgcn.view.gb.GBVideoCommentActivity;
import com.oblalor.speedgcn.view.gb.page.GBUserTimelineActivity;
import com.oblalor.speedgcn.view.gb.page.MyGBPageDetailActivity;
import com.oblalor.speedgcn.view.page.MyAdminPageActivity;
import com.oblalor.speedgcn.view.profile.ProfileSelfInfoActivity;
import com.oblalor.speedgcn.view.profile.UserNameCardActivity;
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
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Abstract so that the list owner decides what a row change means for the backing list. The
 * listeners here only call edit, remove, like and unlike with the row position. The
 * canRemoveFavourite flag given to the constructor decides whether the per-row option button
 * appears at all.
 */
public abstract class MyFavoriteBusinessAdapter extends ArrayAdapter<JSocialFeed> {
    /**
     * A single warning dialog reused by the friend picker in shareDialog. It is created once so
     * that the isVisible check there can stop it from being shown twice on top of itself.
     */
    DialogFragment newFragment;
    public Context context;
    /**
     * One loading dialog shared by every share, delete and remove-favourite request. Each request
     * shows it and each callback dismisses it, so overlapping requests share one spinner, and the
     * first callback to return hides it.
     */
    ProgressDialog progressDialog;
    /**
     * The most recent popup menu built by any option* method. Each call replaces it with a new
     * menu anchored to the tapped option view, so only the last menu is referenced here.
     */
    PopupMenu popup;
    /**
     * Shared across all rows and rebuilt on every image tap from all of the tapped feed's media.
     * This way the picture viewer always gets the full set for the row that was tapped, not for a
     * row bound earlier.
     */
    String[] imageUrl;
    BuddySQL buddySQL;
    DialogValidation.BuyPackageDialogFragment buyPackageDialog;
    private LayoutInflater mInflater;
    private MyApplication getData;
    SaveData save;
    public EmoticonEngine emoEngine;
    /**
     * When false, setOptionClickFunction hides the option button on every row and returns before
     * attaching any listener, so no edit, delete or remove menu can be opened.
     */
    boolean canRemoveFavourite;

    /**
     * A second SaveData on the same context as save. All preference reads in binding and in the
     * listeners (PREF_USER_ID, PREF_NICKNAME, PREF_LANGUAGE and the group id) go through this one.
     */
    SaveData saveData;
    /**
     * Padding values computed once in the constructor through px2dip. They are used only to set
     * the share count's padding, which depends on whether the like/comment summary line is
     * visible.
     */
    int dip45, dip10;
    /**
     * A field rather than a local. getView assigns it for the row being bound, and setDisplayName
     * reads it to find the avatar view. So setDisplayName gives the right avatar only when it is
     * called during getView, after this field has been set for the same row.
     */
    ViewHolder holder = null;
    PrettyTime prettyTime;

    /**
     * View type ids. They must stay between 0 and getViewTypeCount() - 1, because ListView uses
     * them as indices into its recycle bins and only gives a recycled view back to a row of the
     * same id.
     */
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    final int TYPE_3 = 2;
    final int TYPE_4 = 3;
    final int TYPE_5 = 4;
    final int TYPE_6 = 5;
    final int TYPE_7 = 6;

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants. If this count were smaller than the largest id
        // plus one, getItemViewType could return an index that the recycler has no bin for.
        return 7;
    }

    /**
     * Maps a feed to a layout id. For example, feedType 3 with submitVideoStatus set gives TYPE_7
     * and without it gives TYPE_6, 5 gives TYPE_4, and 7 gives TYPE_5. Any other feedType falls
     * through to the media count: 0 medias gives TYPE_1, 1 gives TYPE_3, and 2 or more give
     * TYPE_2.
     */
    @Override
    public int getItemViewType(int position) {

        JSocialFeed uri = getItem(position);

        int viewType = TYPE_1;

        // The switch unboxes feedType, so every feed in the list needs a non-null feedType before
        // it can be given a layout.
        switch (uri.feedType) {
            // video
            case 3:
                if (uri.submitVideoStatus != null) {
                    viewType = TYPE_7;
                } else {
                    viewType = TYPE_6;
                }
                break;
            // app
            case 5:
                viewType = TYPE_4;
                break;
            // event
            case 7:
                viewType = TYPE_5;
                break;
            default:
                // Only the default branch reads medias, and there it must be non-null. A plain
                // post with a single image gets the single-image layout rather than the
                // multi-image one, even though both share the same container view.
                if (uri.medias.size() == 0) {
                    viewType = TYPE_1;
                } else if (uri.medias.size() == 1) {
                    viewType = TYPE_3;
                } else {
                    viewType = TYPE_2;
                }
                break;
        }
        return viewType;
    }


    /**
     * Builds once everything the rows share: the inflater, the pixel paddings, the emoticon engine
     * and the dialogs. The context must be an Activity, because the inflater comes from a cast to
     * it. Its application object must also be a MyApplication, which supplies screen sizes, avatar
     * size and the shared state used by listeners.
     */
    public MyFavoriteBusinessAdapter(Context context, List<JSocialFeed> objects, boolean canRemoveFavourite) {
        super(context, 0, objects);
        this.context = context;
        save = new SaveData(context);
        // The friend-picker warning is created here rather than when it is needed, so that one
        // instance and its visibility can be checked across taps.
        newFragment = new FireMissilesDialogFragment();
        mInflater = ((Activity) context).getLayoutInflater();
        saveData = new SaveData(context);
        getData = (MyApplication) context.getApplicationContext();
        // Both paddings go through the application's px2dip helper, which is called with the
        // literal sizes 10 and 45.
        dip10 = getData.px2dip(getContext(), 10);
        dip45 = getData.px2dip(getContext(), 45);
        emoEngine = new EmoticonEngine(context);
        // The engine is initialised once here, so every row's addSmileySpans call on messages and
        // comments can use it straight away.
        emoEngine.emoInit();
        buyPackageDialog = new DialogValidation.BuyPackageDialogFragment();
        progressDialog = new ProgressDialog(getContext());
        // The loading message is set once. Every later show() of this shared dialog displays the
        // same text whichever request triggered it.
        progressDialog.setMessage(getContext().getString(R.string.loading));
        this.canRemoveFavourite = canRemoveFavourite;
    }

    /**
     * Works in two phases. When convertView is null, it inflates the layout for the row's type and
     * caches its child views in a new ViewHolder stored as the tag. Otherwise it takes the holder
     * back from the tag. The bind phase then runs on every call. So any visibility, text or
     * listener set for one feed must be set again, or reset, for the next feed that reuses the
     * same view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);

        // A recycled view always comes from the bin of the same type, because getItemViewType is
        // stable for a feed. So the holder in its tag was always built for this layout.
        if (convertView == null) {

            switch (type) {
                case TYPE_1:
                    // Text-only layout. It holds the header, action bar, view count and
                    // latest-comment preview, but no media container, so the TYPE_1 bind step only
                    // sets the message.
                    convertView = mInflater.inflate(R.layout.item_social_new_feed, parent, false);
                    holder = new ViewHolder();
                    holder.mAuthor = (TextView) convertView.findViewById(R.id.authorId);
                    holder.mUserIcon = (ImageView) convertView.findViewById(R.id.image);
                    holder.mUserPostedAt = (TextView) convertView.findViewById(R.id.userPostedAt);
                    holder.mLikeIcon = (ImageView) convertView.findViewById(R.id.likeIcon);
                    holder.mOption = (ImageView) convertView.findViewById(R.id.option);
                    holder.mLikeCount = (TextView) convertView.findViewById(R.id.likeCount);
                    holder.mLikeIconFunction = (LinearLayout) convertView.findViewById(R.id.likeIconFunction);
                    holder.mCommentCount = (TextView) convertView.findViewById(R.id.commentCount);
                    holder.mCommentIcon = (MaterialRippleLayout) convertView.findViewById(R.id.commentIcon);
                    holder.mMessageId = (TextView) convertView.findViewById(R.id.messageId);
                    holder.mShare = (TextView) convertView.findViewById(R.id.share);
                    holder.mShareCount = (TextView) convertView.findViewById(R.id.shareCount);
                    holder.mCommentLayout = (RelativeLayout) convertView.findViewById(R.id.comment_layout);
                    holder.mCommentUserIcon = (ImageView) convertView.findViewById(R.id.comment_avatar);
                    holder.mCommentUserName = (TextView) convertView.findViewById(R.id.comment_username);
                    holder.mCommentUserPostAt = (TextView) convertView.findViewById(R.id.comment_user_postat);
                    holder.mCommentMsg = (TextView) convertView.findViewById(R.id.comment_msg);
                    holder.mTotalLikeWithComment = (TextView) convertView.findViewById(R.id.total_like_with_comment);
                    holder.mShareLayout = (MaterialRippleLayout) convertView.findViewById(R.id.share_layout);
                    holder.mViewUserCount = (TextView) convertView.findViewById(R.id.view_user_count);
                    holder.mBusiness = (TextView) convertView.findViewById(R.id.business);
                    holder.mPosition = (TextView) convertView.findViewById(R.id.position);
                    convertView.setTag(holder);

                    break;

                case TYPE_2:

                    // Multi-image layout. It has the same common views plus mViewImageUpload, a
                    // LinearLayout that the bind phase empties and refills with one ImageView per
                    // media item.
                    convertView = mInflater.inflate(R.layout.item_social_new_feed_post_image, parent, false);
                    holder = new ViewHolder();
                    holder.mAuthor = (TextView) convertView.findViewById(R.id.authorId);
                    holder.mUserIcon = (ImageView) convertView.findViewById(R.id.image);
                    holder.mUserPostedAt = (TextView) convertView.findViewById(R.id.userPostedAt);
                    holder.mLikeIcon = (ImageView) convertView.findViewById(R.id.likeIcon);
                    holder.mOption = (ImageView) convertView.findViewById(R.id.option);
                    holder.mLikeCount = (TextView) convertView.findViewById(R.id.likeCount);
                    holder.mLikeIconFunction = (LinearLayout) convertView.findViewById(R.id.likeIconFunction);
                    holder.mCommentCount = (TextView) convertView.findViewById(R.id.commentCount);
                    holder.mCommentIcon = (MaterialRippleLayout) convertView.findViewById(R.id.commentIcon);
                    holder.mMessageId = (TextView) convertView.findViewById(R.id.messageId);
                    holder.mShare = (TextView) convertView.findViewById(R.id.share);
                    holder.mShareCount = (TextView) convertView.findViewById(R.id.shareCount);
                    holder.mViewImageUpload = (LinearLayout) convertView.findViewById(R.id.viewImageUpdate);

                    holder.mCommentLayout = (RelativeLayout) convertView.findViewById(R.id.comment_layout);
                    holder.mCommentUserIcon = (ImageView) convertView.findViewById(R.id.comment_avatar);
                    holder.mCommentUserName = (TextView) convertView.findViewById(R.id.comment_username);
                    holder.mCommentUserPostAt = (TextView) convertView.findViewById(R.id.comment_user_postat);
                    holder.mCommentMsg = (TextView) convertView.findViewById(R.id.comment_msg);

                    holder.mTotalLikeWithComment = (TextView) convertView.findViewById(R.id.total_like_with_comment);
                    holder.mShareLayout = (MaterialRippleLayout) convertView.findViewById(R.id.share_layout);
                    holder.mBusiness = (TextView) convertView.findViewById(R.id.business);
                    holder.mPosition = (TextView) convertView.findViewById(R.id.position);


                    holder.mViewUserCount = (TextView) convertView.findViewById(R.id.view_user_count);
                    convertView.setTag(holder);

                    break;
                case TYPE_3:

                    // Single-image layout. Like TYPE_2 it uses mViewImageUpload as the image
                    // container, so the bind code for both types starts by removing the old child
                    // views.
                    convertView = mInflater.inflate(R.layout.item_social_new_feed_single_image, parent, false);
                    holder = new ViewHolder();
                    holder.mAuthor = (TextView) convertView.findViewById(R.id.authorId);
                    holder.mUserIcon = (ImageView) convertView.findViewById(R.id.image);
                    holder.mUserPostedAt = (TextView) convertView.findViewById(R.id.userPostedAt);
                    holder.mLikeIcon = (ImageView) convertView.findViewById(R.id.likeIcon);
                    holder.mOption = (ImageView) convertView.findViewById(R.id.option);
                    holder.mLikeCount = (TextView) convertView.findViewById(R.id.likeCount);
                    holder.mLikeIconFunction = (LinearLayout) convertView.findViewById(R.id.likeIconFunction);
                    holder.mCommentCount = (TextView) convertView.findViewById(R.id.commentCount);
                    holder.mCommentIcon = (MaterialRippleLayout) convertView.findViewById(R.id.commentIcon);
                    holder.mMessageId = (TextView) convertView.findViewById(R.id.messageId);
                    holder.mShare = (TextView) convertView.findViewById(R.id.share);
                    holder.mShareCount = (TextView) convertView.findViewById(R.id.shareCount);
                    holder.mViewImageUpload = (LinearLayout) convertView.findViewById(R.id.viewImageUpdate);

                    holder.mCommentLayout = (RelativeLayout) convertView.findViewById(R.id.comment_layout);
                    holder.mCommentUserIcon = (ImageView) convertView.findViewById(R.id.comment_avatar);
                    holder.mCommentUserName = (TextView) convertView.findViewById(R.id.comment_username);
                    holder.mCommentUserPostAt = (TextView) convertView.findViewById(R.id.comment_user_postat);
                    holder.mCommentMsg = (TextView) convertView.findViewById(R.id.comment_msg);

                    holder.mTotalLikeWithComment = (TextView) convertView.findViewById(R.id.total_like_with_comment);
                    holder.mShareLayout = (MaterialRippleLayout) convertView.findViewById(R.id.share_layout);
                    holder.mBusiness = (TextView) convertView.findViewById(R.id.business);
                    holder.mPosition = (TextView) convertView.findViewById(R.id.position);
                    holder.mViewUserCount = (TextView) convertView.findViewById(R.id.view_user_count);
                    convertView.setTag(holder);
                    break;
                case TYPE_4:

                    // App layout. It never looks up view_user_count, so mViewUserCount stays null
                    // in this holder and the view-count step in the bind phase skips it.
                    convertView = mInflater.inflate(R.layout.item_social_new_feed_app, parent, false);
                    holder = new ViewHolder();
                    holder.mAuthor = (TextView) convertView.findViewById(R.id.authorId);
                    holder.mUserIcon = (ImageView) convertView.findViewById(R.id.image);
                    holder.mUserPostedAt = (TextView) convertView.findViewById(R.id.userPostedAt);
                    holder.mLikeIcon = (ImageView) convertView.findViewById(R.id.likeIcon);
                    holder.mOption = (ImageView) convertView.findViewById(R.id.option);
                    holder.mLikeCount = (TextView) convertView.findViewById(R.id.likeCount);
                    holder.mLikeIconFunction = (LinearLayout) convertView.findViewById(R.id.likeIconFunction);
                    holder.mCommentCount = (TextView) convertView.findViewById(R.id.commentCount);
                    holder.mCommentIcon = (MaterialRippleLayout) convertView.findViewById(R.id.commentIcon);
                    holder.mMessageId = (TextView) convertView.findViewById(R.id.messageId);
                    holder.mShare = (TextView) convertView.findViewById(R.id.share);
                    holder.mShareCount = (TextView) convertView.findViewById(R.id.shareCount);
                    holder.mFeedBg = (LinearLayout) convertView.findViewById(R.id.feedBg);

                    holder.mCommentLayout = (RelativeLayout) convertView.findViewById(R.id.comment_layout);
                    holder.mCommentUserIcon = (ImageView) convertView.findViewById(R.id.comment_avatar);
                    holder.mCommentUserName = (TextView) convertView.findViewById(R.id.comment_username);
                    holder.mCommentUserPostAt = (TextView) convertView.findViewById(R.id.comment_user_postat);
                    holder.mCommentMsg = (TextView) convertView.findViewById(R.id.comment_msg);

                    holder.mTotalLikeWithComment = (TextView) convertView.findViewById(R.id.total_like_with_comment);
                    holder.mShareLayout = (MaterialRippleLayout) convertView.findViewById(R.id.share_layout);
                    holder.mBusiness = (TextView) convertView.findViewById(R.id.business);
                    holder.mPosition = (TextView) convertView.findViewById(R.id.position);
                    convertView.setTag(holder);
                    break;
                case TYPE_5:

                    convertView = mInflater.inflate(R.layout.item_social_new_feed_event, parent, false);
                    holder = new ViewHolder();
                    holder.mAuthor = (TextView) convertView.findViewById(R.id.authorId);
                    holder.mUserIcon = (ImageView) convertView.findViewById(R.id.image);
                    holder.mUserPostedAt = (TextView) convertView.findViewById(R.id.userPostedAt);
                    holder.mLikeIcon = (ImageView) convertView.findViewById(R.id.likeIcon);
                    holder.mOption = (ImageView) convertView.findViewById(R.id.option);

                    holder.mLikeCount = (TextView) convertView.findViewById(R.id.likeCount);
                    holder.mLikeIconFunction = (LinearLayout) convertView.findViewById(R.id.likeIconFunction);
                    holder.mCommentCount = (TextView) convertView.findViewById(R.id.commentCount);
                    holder.mCommentIcon = (MaterialRippleLayout) convertView.findViewById(R.id.commentIcon);
                    // The event layout's title view is stored in mMessageId, so the message text
                    // bound for events appears as the event title.
                    holder.mMessageId = (TextView) convertView.findViewById(R.id.title);
                    holder.mShare = (TextView) convertView.findViewById(R.id.share);
                    holder.mShareCount = (TextView) convertView.findViewById(R.id.shareCount);
                    holder.userPostedImage = (ImageView) convertView.findViewById(R.id.userPostedImage);

                    holder.mCommentLayout = (RelativeLayout) convertView.findViewById(R.id.comment_layout);
                    holder.mCommentUserIcon = (ImageView) convertView.findViewById(R.id.comment_avatar);
                    holder.mCommentUserName = (TextView) convertView.findViewById(R.id.comment_username);
                    holder.mCommentUserPostAt = (TextView) convertView.findViewById(R.id.comment_user_postat);
                    holder.mCommentMsg = (TextView) convertView.findViewById(R.id.comment_msg);

                    holder.mEventOn = (TextView) convertView.findViewById(R.id.eventOn);
                    holder.mDateTime = (TextView) convertView.findViewById(R.id.dateTime);
                    holder.mAddress = (TextView) convertView.findViewById(R.id.address);

                    holder.mTotalLikeWithComment = (TextView) convertView.findViewById(R.id.total_like_with_comment);
                    holder.mEventInfo = (TextView) convertView.findViewById(R.id.eventInfo);

                    holder.mEventPlaceHolder = (RelativeLayout) convertView.findViewById(R.id.event_placeholder);
                    holder.mEventPlaceHolderDate = (TextView) convertView.findViewById(R.id.event_placeholder_date);
                    holder.mEventPlaceHolderMonth = (TextView) convertView.findViewById(R.id.event_placeholder_month);
                    holder.mShareLayout = (MaterialRippleLayout) convertView.findViewById(R.id.share_layout);
                    holder.mBusiness = (TextView) convertView.findViewById(R.id.business);
                    // Both the event image and its date placeholder are forced to the screen width
                    // by two fifths of it. On a 1080-pixel-wide screen, 1080 / 5 = 216, times 2
                    // gives 1080 by 432.
                    LoadResImage.resizeView(holder.mEventPlaceHolder, getData.getScreenW(), (getData.getScreenW() / 5) * 2);
                    LoadResImage.resizeImageView(holder.userPostedImage, getData.getScreenW(), (getData.getScreenW() / 5) * 2);
                    holder.mPosition = (TextView) convertView.findViewById(R.id.position);

                    holder.mViewUserCount = (TextView) convertView.findViewById(R.id.view_user_count);
                    convertView.setTag(holder);

                    break;
                case TYPE_6:

                    // Video layout. It adds the thumbnail, the duration label and the video block,
                    // which the bind phase hides when the feed has no media.
                    convertView = mInflater.inflate(R.layout.item_social_new_feed_video, parent, false);
                    holder = new ViewHolder();
                    holder.mAuthor = (TextView) convertView.findViewById(R.id.authorId);
                    holder.mUserIcon = (ImageView) convertView.findViewById(R.id.image);
                    holder.mUserPostedAt = (TextView) convertView.findViewById(R.id.userPostedAt);
                    holder.mLikeIcon = (ImageView) convertView.findViewById(R.id.likeIcon);
                    holder.mOption = (ImageView) convertView.findViewById(R.id.option);
                    holder.mLikeCount = (TextView) convertView.findViewById(R.id.likeCount);
                    holder.mLikeIconFunction = (LinearLayout) convertView.findViewById(R.id.likeIconFunction);
                    holder.mCommentCount = (TextView) convertView.findViewById(R.id.commentCount);
                    holder.mCommentIcon = (MaterialRippleLayout) convertView.findViewById(R.id.commentIcon);
                    holder.mMessageId = (TextView) convertView.findViewById(R.id.messageId);
                    holder.mShare = (TextView) convertView.findViewById(R.id.share);
                    holder.mShareCount = (TextView) convertView.findViewById(R.id.shareCount);
                    holder.userPostedImage = (ImageView) convertView.findViewById(R.id.userPostedImage);

                    holder.mCommentLayout = (RelativeLayout) convertView.findViewById(R.id.comment_layout);
                    holder.mCommentUserIcon = (ImageView) convertView.findViewById(R.id.comment_avatar);
                    holder.mCommentUserName = (TextView) convertView.findViewById(R.id.comment_username);
                    holder.mCommentUserPostAt = (TextView) convertView.findViewById(R.id.comment_user_postat);
                    holder.mCommentMsg = (TextView) convertView.findViewById(R.id.comment_msg);

                    holder.mTotalLikeWithComment = (TextView) convertView.findViewById(R.id.total_like_with_comment);

                    holder.mDuration = (TextView) convertView.findViewById(R.id.duration);
                    holder.mVideoLayout = (RelativeLayout) convertView.findViewById(R.id.video_layout);
                    holder.mShareLayout = (MaterialRippleLayout) convertView.findViewById(R.id.share_layout);
                    holder.mBusiness = (TextView) convertView.findViewById(R.id.business);
                    holder.mPosition = (TextView) convertView.findViewById(R.id.position);
                    // The video thumbnail is sized to the full screen width by two thirds of it. A
                    // 1080-pixel screen gives 1080 - 360 = 720 pixels high.
                    LoadResImage.resizeImageView(holder.userPostedImage, getData.getScreenW(), getData.getScreenW() - (getData.getScreenW() / 3));
                    holder.mViewUserCount = (TextView) convertView.findViewById(R.id.view_user_count);
                    convertView.setTag(holder);
                    break;
                case TYPE_7:
                    // This layout has no like, comment, share-count, option, time or user icon
                    // views, so those holder fields stay null. That is why the avatar sizing and
                    // the whole common bind block at the end of getView are skipped for TYPE_7.
                    convertView = mInflater.inflate(R.layout.item_social_new_feed_gb_video, parent, false);
                    holder = new ViewHolder();
                    holder.mAuthor = (TextView) convertView.findViewById(R.id.authorId);
                    holder.mMessageId = (TextView) convertView.findViewById(R.id.messageId);
                    holder.userPostedImage = (ImageView) convertView.findViewById(R.id.userPostedImage);
                    holder.mDuration = (TextView) convertView.findViewById(R.id.duration);
                    holder.mVideoLayout = (RelativeLayout) convertView.findViewById(R.id.video_layout);
                    holder.mShareLayout = (MaterialRippleLayout) convertView.findViewById(R.id.share_layout);

                    holder.mGBLoadMoreBtn = (TextView) convertView.findViewById(R.id.gb_load_more_btn);

                    holder.mGroupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
                    holder.mGroupName = (TextView) convertView.findViewById(R.id.group_name);
                    holder.mGBCategory = (TextView) convertView.findViewById(R.id.gb_category);
                    holder.mGroupLayout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
                    holder.mPosition = (TextView) convertView.findViewById(R.id.position);
                    LoadResImage.resizeImageView(holder.userPostedImage, getData.getScreenW(), getData.getScreenW() - (getData.getScreenW() / 3));
                    // The group icon is sized to the same square avatar size that the other
                    // layouts use for the poster's icon.
                    LoadResImage.resizeImageView(holder.mGroupIcon, getData.getAvatarSize(), getData.getAvatarSize());
                    convertView.setTag(holder);
                    break;
            }

            // Sizing applies only to layouts that have mUserIcon and mCommentUserIcon. The comment
            // avatar is an eighth of the screen width, which is 135 pixels on a 1080-pixel screen.
            // It is done only at inflation, because a recycled view keeps its size.
            if (type != TYPE_7) {
                LoadResImage.resizeImageView(holder.mUserIcon, getData.getAvatarSize(), getData.getAvatarSize());
                LoadResImage.resizeImageView(holder.mCommentUserIcon, getData.getScreenW() / 8, getData.getScreenW() / 8);
            }

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // The feed is read fresh on each call and captured as final by every listener created
        // below. So after a view is reused, its taps act on the feed most recently bound to it.
        final JSocialFeed uri = getItem(position);
        // The business badge is set for every type except TYPE_5, and skipped for TYPE_7, whose
        // layout has none. An event row's badge keeps whatever visibility it had in its layout or
        // its previous binding.
        switch (type) {
            case TYPE_1:
            case TYPE_2:
            case TYPE_3:
            case TYPE_4:

            case TYPE_6:
            case TYPE_7:
                if (holder.mBusiness == null)
                    break;
                if (uri.isBusiness)
                    holder.mBusiness.setVisibility(View.VISIBLE);
                else
                    holder.mBusiness.setVisibility(View.GONE);
                break;
        }
        // The subtitle line prefers the author's profession and position, then the page's main and
        // sub category, and otherwise hides the line. For example, position "Manager" gives the
        // professionJson value, " - " and "Manager". TYPE_7 rows are left out, so their position
        // view keeps its layout state.
        switch (type) {
            case TYPE_1:
            case TYPE_2:
            case TYPE_3:
            case TYPE_4:
            case TYPE_5:
            case TYPE_6:
                // An empty position string counts as missing, so a post with an author but a blank
                // position can still show the page's category pair if the page has one.
                if (uri.author != null && uri.author.position != null && !uri.author.position.isEmpty()) {
                    holder.mPosition.setText(uri.author.professionJson + " - " + uri.author.position);
                    holder.mPosition.setVisibility(View.VISIBLE);
                } else if (uri.page != null && uri.page.selectedCategory != null) {
                    holder.mPosition.setText(uri.page.selectedCategory.mainCategory + " - " + uri.page.selectedCategory.subCategory);
                    holder.mPosition.setVisibility(View.VISIBLE);
                } else {
                    holder.mPosition.setVisibility(View.GONE);
                }
                break;

        }
        // Only layouts that looked up view_user_count have this view. Adding the count to an empty
        // string turns it into the text form that setText takes.
        if (holder.mViewUserCount != null) {
            holder.mViewUserCount.setText("" + uri.viewCount);
        }
        switch (type) {
            case TYPE_1:
                // A null or whitespace-only message hides the text view. The text is still set
                // below in every case, so a reused row never keeps the previous feed's message in
                // a hidden view.
                if (uri.message == null || (uri.message != null && uri.message.trim().length() == 0)) {
                    holder.mMessageId.setVisibility(View.GONE);
                } else {
                    holder.mMessageId.setVisibility(View.VISIBLE);


                }
                holder.mMessageId.setText(emoEngine.addSmileySpans(context, uri.message));
                // Linkify runs after setText because it scans the text already in the view and
                // marks web, email, phone and map matches as clickable links.
                Linkify.addLinks(holder.mMessageId, Linkify.ALL);

                break;
            case TYPE_2:
                // Clearing first matters because a recycled view may come from a feed with a
                // different number of images. Without this, images from both feeds would stack in
                // the container.
                holder.mViewImageUpload.removeAllViews();
                for (int i = 0; i < uri.medias.size(); i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each image fills the width, with a 10-pixel margin on every side and a
                    // height that wraps its content within the limits set next.
                    params.setMargins(10, 10, 10, 10);
                    final ImageView image = new ImageView(context);

                    // The minimum height is two thirds of the screen width and the maximum is the
                    // full width. On a 1080-pixel screen that is 720 to 1080 pixels.
                    image.setMinimumHeight(getData.getScreenW() - getData.getScreenW() / 3);
                    image.setMaxHeight(getData.getScreenW());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setLayoutParams(params);
                    // The id is the media index. The click listener reads it back through
                    // v.getId() and sends it as imagePosition, so the viewer opens on the image
                    // that was tapped.
                    image.setId(i);
                    // A new single-thread executor runs one resize off the calling thread. It is
                    // shut down straight away, which lets the queued task finish but accepts no
                    // more. Any exception from the resize is caught and ignored. The target is the
                    // screen width less an eighth by two thirds of it, which is 945 by 720 on a
                    // 1080-pixel screen.
                    ExecutorService executorService = Executors.newSingleThreadExecutor();

                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LoadResImage.resizeImageView(image, getData.getScreenW() - getData.getScreenW() / 8, getData.getScreenW() - getData.getScreenW() / 3);
                            } catch (Exception e) {

                            }
                        }
                    });
                    executorService.shutdown();

                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rebuilt from every media item on each tap, because the field is
                            // shared by all rows and would otherwise still hold the URLs of a feed
                            // tapped earlier.
                            imageUrl = null;
                            imageUrl = new String[uri.medias.size()];

                            for (int i = 0; i < uri.medias.size(); i++) {

                                imageUrl[i] = Service.getImageUrl(uri.medias.get(i).mediaUrl);
                            }
                            // The viewer gets the full URL list, the tapped index, the like state,
                            // the comment and like counts, the row position and the feed id as a
                            // string.
                            Intent intent = new Intent(context, ViewFeedPictureActivity.class);
                            intent.putExtra("imageUrl", imageUrl);
                            intent.putExtra("imagePosition", v.getId());
                            intent.putExtra("isLiked", uri.isLiked);

                            intent.putExtra("position", position);

                            intent.putExtra("commentCount", uri.commentCount);
                            intent.putExtra("id", String.valueOf(uri.id));
                            intent.putExtra("likeCount", uri.likeCount);
                            context.startActivity(intent);
                        }
                    });
                    holder.mViewImageUpload.addView(image);
                    // Multi-image URLs have "/" and the screen width less 50 appended, giving
                    // "/1030" on a 1080-pixel screen. The single-image case below loads the plain
                    // URL. A grey placeholder shows while each image loads.
                    Glide.with(context)
                            .load(Service.getImageUrl(uri.medias.get(i).mediaUrl) + "/" + (getData.getScreenW() - 50))
                            .placeholder(android.R.color.darker_gray)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(image);

                }


                if (uri.message == null || (uri.message != null && uri.message.trim().length() == 0)) {
                    holder.mMessageId.setVisibility(View.GONE);
                } else {
                    holder.mMessageId.setVisibility(View.VISIBLE);


                }
                holder.mMessageId.setText(emoEngine.addSmileySpans(context, uri.message));
                Linkify.addLinks(holder.mMessageId, Linkify.ALL);
                break;
            case TYPE_3:
                // Same clearing as TYPE_2. A single-image feed has exactly one media item, so the
                // loop below adds one image.
                holder.mViewImageUpload.removeAllViews();
                for (int i = 0; i < uri.medias.size(); i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    final ImageView image = new ImageView(context);
                    image.setMinimumHeight(getData.getScreenW() - getData.getScreenW() / 3);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setLayoutParams(params);
                    // Sized straight away on this thread, unlike the executor used for multiple
                    // images. The size is the screen width by two thirds of it.
                    LoadResImage.resizeImageView(image, getData.getScreenW(), getData.getScreenW() - (getData.getScreenW() / 3));
                    image.setId(i);

                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageUrl = null;
                            imageUrl = new String[uri.medias.size()];

                            for (int i = 0; i < uri.medias.size(); i++) {

                                imageUrl[i] = Service.getImageUrl(uri.medias.get(i).mediaUrl);
                            }
                            Intent intent = new Intent(context, ViewFeedPictureActivity.class);
                            intent.putExtra("imageUrl", imageUrl);
                            intent.putExtra("imagePosition", v.getId());
                            intent.putExtra("isLiked", uri.isLiked);

                            intent.putExtra("position", position);

                            intent.putExtra("commentCount", uri.commentCount);
                            intent.putExtra("id", String.valueOf(uri.id));
                            intent.putExtra("likeCount", uri.likeCount);
                            context.startActivity(intent);
                        }
                    });
                    holder.mViewImageUpload.addView(image);
                    Glide.with(context)
                            .load(Service.getImageUrl(uri.medias.get(i).mediaUrl))
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(image);
                }

                if (uri.message == null || (uri.message != null && uri.message.trim().length() == 0)) {
                    holder.mMessageId.setVisibility(View.GONE);
                } else {
                    holder.mMessageId.setVisibility(View.VISIBLE);
                }

                holder.mMessageId.setText(emoEngine.addSmileySpans(context, uri.message));
                Linkify.addLinks(holder.mMessageId, Linkify.ALL);

                break;
            case TYPE_4:
                if (uri.message == null || (uri.message != null && uri.message.trim().length() == 0)) {
                    holder.mMessageId.setVisibility(View.GONE);
                } else {
                    holder.mMessageId.setVisibility(View.VISIBLE);
                }

                holder.mMessageId.setText(emoEngine.addSmileySpans(context, uri.message));
                Linkify.addLinks(holder.mMessageId, Linkify.ALL);

                break;
            case TYPE_5:
                // The event date string alone must match yyyy-MM-dd, and the date and time joined
                // by a space must match yyyy-MM-dd HH:mm:ss. Neither parser is given a locale, so
                // both use the device default.
                SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat dt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // Any exception in this block, such as a parse failure or a null event, goes
                    // to the catch, which only prints the stack trace. The event date views then
                    // keep whatever text the recycled row last showed.
                    Date date = dt.parse(uri.event.date);
                    Date date2 = dt2.parse(uri.event.date + " " + uri.event.time);
                    // The output formats use the locale chosen from the PREF_LANGUAGE preference.
                    // The date becomes dd.MM.yyyy for the "event on" line, a short weekday, month,
                    // day and 12-hour time for mDateTime, and a separate day number and short
                    // month name for the placeholder badge.
                    Locale currentLocale = getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE"));
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", currentLocale);
                    currentLocale = getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE"));
                    SimpleDateFormat sdf2 = new SimpleDateFormat("EEE MMM dd, hh:mm aaa", currentLocale);
                    currentLocale = getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE"));
                    SimpleDateFormat dateSdf = new SimpleDateFormat("dd", currentLocale);
                    currentLocale = getData.getCurrentLocale(saveData.getStringData("PREF_LANGUAGE"));
                    SimpleDateFormat monthSdf = new SimpleDateFormat("MMM", currentLocale);
                    System.out.println("uri.event.date = " + uri.event.date);
                    if (uri.event.date == null) {
                        holder.mEventOn.setText(getContext().getString(R.string.event_on, ""));
                    } else {
                        holder.mEventOn.setText(getContext().getString(R.string.event_on, sdf.format(date).toString()));
                        holder.mDateTime.setText(sdf2.format(date2).toString());
                        holder.mEventPlaceHolderDate.setText(dateSdf.format(date).toString());
                        holder.mEventPlaceHolderMonth.setText(monthSdf.format(date).toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception while reading the address, such as a null location, hides the
                // address view instead of failing the whole row.
                try {
                    holder.mAddress.setText(uri.location.address);
                    holder.mAddress.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    holder.mAddress.setVisibility(View.GONE);
                }
                // Only the first media item is used as the event image. With no media the image
                // view is hidden, though the click listener below is still attached to it.
                if (uri.medias.size() != 0) {
                    Glide.with(context).load(Service.getImageUrl(uri.medias.get(0).mediaUrl))

                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.userPostedImage);

                    holder.userPostedImage.setVisibility(View.VISIBLE);
                } else {
                    holder.userPostedImage.setVisibility(View.GONE);
                }

                // The image and the info view both open the event detail the same way. The feed is
                // stored in the application object as eventData and the permissions are reset.
                // They are then loaded from the page's member type when every object on that path
                // exists, otherwise the exception is ignored. Finally the message is passed as the
                // event name.
                holder.userPostedImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData.eventData = uri;
                        getData.initPermissionData();
                        try {
                            getData.setUpPermissionData(uri.page.userPermission.memberType.permissions);
                        } catch (Exception e) {

                        }
                        Intent intent = new Intent(getContext(), EventDetailActivity.class);
                        intent.putExtra("eventName", uri.message);
                        getContext().startActivity(intent);
                    }
                });

                holder.mEventInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData.eventData = uri;
                        getData.initPermissionData();
                        try {
                            getData.setUpPermissionData(uri.page.userPermission.memberType.permissions);
                        } catch (Exception e) {

                        }
                        Intent intent = new Intent(getContext(), EventDetailActivity.class);
                        intent.putExtra("eventName", uri.message);
                        getContext().startActivity(intent);
                    }
                });

                holder.mMessageId.setText(emoEngine.addSmileySpans(context, uri.message));
                Linkify.addLinks(holder.mMessageId, Linkify.ALL);
                break;
            case TYPE_6:
                // The first media's thumbnail is loaded into the image. When the feed has no
                // media, the whole video block is hidden instead.
                if (uri.medias.size() != 0) {
                    holder.mVideoLayout.setVisibility(View.VISIBLE);
                    Glide.with(context).load(Service.getImageUrl(uri.medias.get(0).mediaUrl))

                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.userPostedImage);

                } else {
                    holder.mVideoLayout.setVisibility(View.GONE);
                }

                // The duration label shows only when the first media has a videoDuration string.
                // Otherwise it is hidden, so a reused row does not show another video's length.
                if (uri.medias != null && uri.medias.size() != 0 && uri.medias.get(0).videoDuration != null) {
                    holder.mDuration.setText(uri.medias.get(0).videoDuration);
                    holder.mDuration.setVisibility(View.VISIBLE);
                } else {
                    holder.mDuration.setVisibility(View.GONE);
                }


                // A tap starts streaming the first media's video URL and then reports a view for
                // that media's id through increaseViewVideoCount, which ignores the result.
                holder.userPostedImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoSteamingActivity.class);
                        intent.putExtra("videoUrl", uri.medias.get(0).mediaVideoUrl);
                        context.startActivity(intent);
                        increaseViewVideoCount(uri.medias.get(0).id.toString());
                    }
                });

                if (uri.message == null || (uri.message != null && uri.message.trim().length() == 0)) {
                    holder.mMessageId.setVisibility(View.GONE);
                } else {
                    holder.mMessageId.setVisibility(View.VISIBLE);
                }

                holder.mMessageId.setText(emoEngine.addSmileySpans(context, uri.message));
                Linkify.addLinks(holder.mMessageId, Linkify.ALL);


                break;
            case TYPE_7:
                if (uri.medias.size() != 0) {

                    holder.mVideoLayout.setVisibility(View.VISIBLE);
                    // Same thumbnail logic as TYPE_6, with a timeline placeholder image shown
                    // while it loads.
                    Glide.with(context)
                            .load(Service.getImageUrl(uri.medias.get(0).mediaUrl))
                            .centerCrop()
                            .placeholder(R.mipmap.timeline_imageplaceholder_icon)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.userPostedImage);

                } else {
                    holder.mVideoLayout.setVisibility(View.GONE);
                }

                if (uri.medias != null && uri.medias.size() != 0 && uri.medias.get(0).videoDuration != null) {
                    holder.mDuration.setText(uri.medias.get(0).videoDuration);
                    holder.mDuration.setVisibility(View.VISIBLE);
                } else {
                    holder.mDuration.setVisibility(View.GONE);
                }

                holder.userPostedImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoSteamingActivity.class);
                        intent.putExtra("videoUrl", uri.medias.get(0).mediaVideoUrl);
                        context.startActivity(intent);
                        increaseViewVideoCount(uri.medias.get(0).id.toString());
                    }
                });

                if (uri.message == null || (uri.message != null && uri.message.trim().length() == 0)) {
                    holder.mMessageId.setVisibility(View.GONE);
                } else {
                    holder.mMessageId.setVisibility(View.VISIBLE);
                }

                holder.mMessageId.setText(emoEngine.addSmileySpans(context, uri.message));
                Linkify.addLinks(holder.mMessageId, Linkify.ALL);

                // TYPE_7 rows skip the common block at the end of getView, so the author name,
                // verify badge and share text are set here instead. The avatar step inside
                // setDisplayName does nothing because this holder has no mUserIcon.
                setDisplayName(holder.mAuthor, uri);


                holder.mGBLoadMoreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                try {
                    // The group icon URL has "/" and a fifth of the screen width appended, which
                    // is "/216" on a 1080-pixel screen. A null page is caught, so the rest of the
                    // row still binds.
                    Glide.with(context).load(Service.getImageUrl(uri.page.accountImage)+ "/" + getData.getScreenW()/5)

                            .centerCrop()
                            .placeholder(R.mipmap.placeholder_pagegroup)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.mGroupIcon);
                    holder.mGroupName.setText(uri.page.accountName);
                } catch (Exception e) {

                }
                try {
                    // Fills a formatted string with the competition category's title and its start
                    // and end ages. A null anywhere on that path leaves the category text as it
                    // was.
                    holder.mGBCategory.setText(context.getString(R.string.gb_age_between_type_2, uri.competitionCategory.title, uri.competitionCategory.startAge.toString(), uri.competitionCategory.endAge.toString()));
                } catch (Exception e) {

                }
                holder.mGBLoadMoreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The feed goes through the application object because
                        // GBVideoCommentActivity is started with no extras.
                        getData.socialFeed = uri;
                        context.startActivity(new Intent(context, GBVideoCommentActivity.class));
                    }
                });
                holder.mGroupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens GBActivity with the page id, a group id from the
                        // PREF_GOLDEN_BELL_PAGE_GROUP_ID preference, and whether the page is
                        // liked.
                        Intent intent = new Intent(context, GBActivity.class);
                        intent.putExtra("EXTRA_PAGE_ID", uri.page.id.toString());
                        intent.putExtra("EXTRA_GROUP_ID", saveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));
                        intent.putExtra("isFav", uri.page.isLiked);
                        context.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }

        // A tap on the row body only prints the feed type to standard output. Taps on the child
        // views are handled by their own listeners.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("uri type = " + uri.feedType);

            }
        });

        // Everything below needs the header, action bar and comment views that the non-TYPE_7
        // layouts have.
        if (type != TYPE_7) {
            // A page post (one with no author) shows the broadcast icon when isAllowSpeedCast is
            // set. This matches setShareFunction, which opens the broadcast screen in that case.
            // Every other post shows the plain share icon.
            if (uri.author == null) {
                if (uri.isAllowSpeedCast) {
                    holder.mShare.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_broadcast, 0, 0, 0);
                } else {
                    holder.mShare.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.share, 0, 0, 0);
                }
            } else {
                holder.mShare.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.share, 0, 0, 0);
            }

            // Shows a preview of the latest comment when the feed has one, and hides the whole
            // preview block otherwise.
            if (uri.socialFeedComment != null) {
                holder.mCommentLayout.setVisibility(View.VISIBLE);

                // A comment without an author is treated as posted by the page, so its name and
                // image are taken from uri.page.
                if (uri.socialFeedComment.author != null) {
                    System.out.println("uri.socialFeedComment.author.username = " + uri.socialFeedComment.author.displayName);
                    holder.mCommentUserName.setText(uri.socialFeedComment.author.displayName);
                } else {
                    System.out.println("uri.page.accountName = " + uri.page.accountName);
                    holder.mCommentUserName.setText(uri.page.accountName);
                }

                holder.mCommentUserPostAt.setText(getData.getPostDate(uri.socialFeedComment.postedAt));

                try {
                    // The comment is first URL-decoded as UTF-8. If decoding throws anything else,
                    // such as on a malformed percent sequence, the raw message is shown instead.
                    // The UnsupportedEncodingException branch only prints the stack trace and
                    // leaves the old text.
                    holder.mCommentMsg.setText(emoEngine.addSmileySpans(context, URLDecoder.decode(uri.socialFeedComment.message, "UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    holder.mCommentMsg.setText(emoEngine.addSmileySpans(context, uri.socialFeedComment.message));
                }

                if (uri.socialFeedComment.author != null) {
                    // Author avatars pass the avatar's date as a Glide cache signature. A changed
                    // date then gives a different cache key, so a new avatar is fetched instead of
                    // the cached one.
                    Glide.with(context)
                            .load(Service.getUserIconAbsoluteUrl(String.valueOf(uri.socialFeedComment.author.userID)) + "/" + getData.getAvatarSize())
                            .signature(new StringSignature(uri.socialFeedComment.author.avatar.date))
                            .placeholder(R.mipmap.placeholder_user)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideRoundTransform(context, 10))
                            .into(holder.mCommentUserIcon);
                } else {
                    Glide.with(context)
                            .load(Service.getImageUrl(String.valueOf(uri.page.accountImage)) + "/" + getData.getAvatarSize())
                            .centerCrop()
                            .placeholder(R.mipmap.placeholder_user)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.mCommentUserIcon);
                }

                // The commenter's avatar and name both open the same screen through
                // commentUserClickFunction.
                commentUserClickFunction(holder.mCommentUserIcon, uri);
                commentUserClickFunction(holder.mCommentUserName, uri);

            } else {
                holder.mCommentLayout.setVisibility(View.GONE);
            }

            holder.mUserPostedAt.setText(getData.getPostDate(uri.postedAt));

            setDisplayName(holder.mAuthor, uri);
            // Both labels are filled with an empty count argument. The actual numbers appear only
            // in the summary line that follows.
            holder.mLikeCount.setText(context.getString(R.string.like_count, ""));
            holder.mCommentCount.setText(context.getString(R.string.comment_count, ""));

            // The summary line picks one of three strings based on which counts are non-zero. For
            // example, 3 likes and 2 comments gives the combined text and opens the comment list.
            // 3 and 0 gives the likes-only text and opens the liker list. 0 and 2 gives the
            // comments-only text, and 0 and 0 hides the line.
            if (uri.likeCount != 0 && uri.commentCount != 0) {
                holder.mTotalLikeWithComment.setVisibility(View.VISIBLE);
                holder.mTotalLikeWithComment.setText(context.getString(R.string.total_like_with_comment, uri.likeCount.toString(), uri.commentCount.toString()));

                setCommentFunction(holder.mTotalLikeWithComment, uri, position, type);
            } else if (uri.likeCount == 0 && uri.commentCount != 0) {
                holder.mTotalLikeWithComment.setVisibility(View.VISIBLE);
                holder.mTotalLikeWithComment.setText(context.getString(R.string.total_comment_without_like, uri.commentCount.toString()));

                setCommentFunction(holder.mTotalLikeWithComment, uri, position, type);

            } else if (uri.likeCount != 0 && uri.commentCount == 0) {
                holder.mTotalLikeWithComment.setVisibility(View.VISIBLE);
                holder.mTotalLikeWithComment.setText(context.getString(R.string.total_like_without_comment, uri.likeCount.toString()));

                holder.mTotalLikeWithComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, LikedFeedUserListActivity.class);
                        intent.putExtra("feedId", String.valueOf(uri.id));
                        context.startActivity(intent);
                    }
                });

            } else {
                holder.mTotalLikeWithComment.setVisibility(View.GONE);
            }

            // The icon is set on every bind from isLiked, so a recycled view shows this feed's
            // like state.
            if (uri.isLiked) {
                holder.mLikeIcon.setImageResource(R.mipmap.ic_action_love);

            } else {
                holder.mLikeIcon.setImageResource(R.mipmap.ic_action_unlove);

            }

            // The share count's left padding depends on the summary line: dip45 when the summary
            // is hidden, otherwise 0. Because it reads the visibility set just above, the summary
            // block must run before this one.
            if (uri.shareCount != 0) {
                holder.mShareCount.setVisibility(View.VISIBLE);
                holder.mShareCount.setText(uri.shareCount.toString());
                if (holder.mTotalLikeWithComment.getVisibility() == View.GONE) {
                    holder.mShareCount.setPadding(dip45, dip10, dip10, dip10);
                } else {
                    holder.mShareCount.setPadding(0, dip10, dip10, dip10);
                }

            } else {
                holder.mShareCount.setVisibility(View.GONE);
                // The text is cleared as well as hidden, so a reused row never keeps another
                // feed's number.
                holder.mShareCount.setText("");

            }

            holder.mShareCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SharedFeedUserListActivity.class);
                    intent.putExtra("feedId", String.valueOf(uri.id));
                    context.startActivity(intent);
                }
            });

            // All listeners are attached again on every bind, so each reused view acts on the
            // current feed and position. The three like targets all update the same mLikeCount
            // view.
            setOptionClickFunction(holder.mOption, uri, position);
            setLikeFunction(holder.mLikeIcon, uri, position, holder.mLikeCount);
            setLikeFunction(holder.mLikeCount, uri, position, holder.mLikeCount);
            setLikeFunction(holder.mLikeIconFunction, uri, position, holder.mLikeCount);
            setCommentFunction(holder.mCommentCount, uri, position, type);

            setCommentFunction(holder.mCommentIcon, uri, position, type);
            setUserIconFunction(holder.mUserIcon, uri, position);
            setShareFunction(holder.mShareLayout, uri, position);


        }

        return convertView;
    }

    void setOpenAppFunction(View view, final JSocialFeed uri, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Opens the comment list for the feed unless the feed belongs to a page with a non-blank
     * pageType that the user does not follow, in which case the tap does nothing. If the page is
     * null, the first check throws inside the try and is ignored, so such feeds always open the
     * list.
     */
    void setCommentFunction(View view, final JSocialFeed uri, final int position, final int type) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (uri.page.pageType != null && uri.page.pageType.trim().length() != 0 && !uri.page.isFollowed) {
                        return;
                    }
                } catch (Exception e) {

                }

                Intent intent = new Intent();
                intent.setClass(context, PageCommentListActivity.class);
                intent.putExtra("position", position);

                try {
                    // EXTRA_PAGE_ID is left out for feeds without a page, because the exception
                    // from the null page is caught here.
                    intent.putExtra("EXTRA_PAGE_ID", uri.page.id.toString());
                } catch (Exception e) {

                }

                intent.putExtra("commentId"
                        , String.valueOf(uri.id));
                intent.putExtra("likeCount"
                        , uri.likeCount);
                intent.putExtra("isLiked"
                        , uri.isLiked);

                try {
                    // Only TYPE_7 rows also pass the page type and the group id preference. Every
                    // other type sends only the position, page id, feed id, like count and like
                    // state.
                    if (type == TYPE_7) {
                        intent.putExtra("pageType"
                                , uri.page.pageType);
                        intent.putExtra("EXTRA_GROUP_ID", saveData.getStringData("PREF_GOLDEN_BELL_PAGE_GROUP_ID"));
                    }
                } catch (Exception e) {

                }

                context.startActivity(intent);


            }
        });
    }

    /**
     * Author posts open the author's profile through openUserFeedActivity. Page posts choose a
     * screen: an admin screen when the page owner is the current user or the user has a member
     * type on the page, otherwise a public timeline. In each case a non-blank pageType picks the
     * GB variant. For example, another user's page with no membership and a blank pageType opens
     * UserTimelineActivity.
     */
    void setUserIconFunction(View view, final JSocialFeed uri, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This empty Intent is replaced in every page branch before use. The author branch
                // does not use it.
                Intent intent = new Intent();
                if (uri.author != null) {
                    openUserFeedActivity(uri);
                } else {
                    // The page must have a users object with a userID, because this comparison is
                    // made before any null check on them.
                    if (uri.page.users.userID.equals(saveData.getStringData("PREF_USER_ID"))) {
                        if (uri.page.pageType != null && uri.page.pageType.trim().length() != 0) {
                            intent = new Intent(context, MyGBPageDetailActivity.class);
                        } else {
                            intent = new Intent(context, MyAdminPageActivity.class);
                        }
                    } else {
                        if (uri.page.userPermission != null && uri.page.userPermission.memberType != null) {
                            if (uri.page.pageType != null && uri.page.pageType.trim().length() != 0) {
                                intent = new Intent(context, MyGBPageDetailActivity.class);
                            } else {
                                intent = new Intent(context, MyAdminPageActivity.class);
                            }
                        } else if (uri.page.pageType != null && uri.page.pageType.trim().length() != 0) {
                            intent = new Intent(context, GBUserTimelineActivity.class);
                        } else {
                            intent = new Intent(context, UserTimelineActivity.class);
                        }

                    }
                    intent.putExtra("EXTRA_PAGE_ID", uri.page.id.toString());
                    intent.putExtra("EXTRA_PAGE_NAME", uri.page.accountName);
                    context.startActivity(intent);
                }
            }
        });

    }


    /**
     * Updates optimistically. The subclass's like or unlike runs before the request, and the
     * opposite call on failure reverses it. isLiked is read at tap time, so the next tap toggles
     * only if like or unlike changes uri.isLiked. The count view is set from uri.likeCount before
     * the local change, so it shows the count as it was at tap time.
     */
    void setLikeFunction(View view, final JSocialFeed uri, final int position, final TextView likeCountView) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("uri.isLiked = " + uri.isLiked);
                if (uri.isLiked) {
                    likeCountView.setText(uri.likeCount.toString());
                    unlike(position);
                    Service.undoLikePost(uri.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                        @Override
                        public void onSuccess(Transporter data) {
                            if (data.code == 0) {

                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // On a failed request, the earlier local change is reversed by calling
                            // the opposite method, and the count view is reset from the feed.
                            likeCountView.setText(uri.likeCount.toString());
                            like(position);
                        }
                    });
                } else {
                    likeCountView.setText(uri.likeCount.toString());
                    like(position);
                    Service.likePost(uri.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                        @Override
                        public void onSuccess(Transporter data) {
                            if (data.code == 0) {

                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            likeCountView.setText(uri.likeCount.toString());
                            unlike(position);

                        }
                    });
                }
            }
        });
    }

    /**
     * Visibility: hidden on every row when canRemoveFavourite is false. Otherwise it is shown for
     * the user's own posts, business posts, and page posts that allow posting status. A tap then
     * picks one of four menus. Business feeds get optionBusiness when the user owns the feed and
     * it is not a share, else optionNotOwnerBusiness. Other feeds get optionEdit for owned posts,
     * else optionHideEdit.
     */
    void setOptionClickFunction(final View view, final JSocialFeed uri, final int position) {
        if (!canRemoveFavourite) {
            view.setVisibility(View.GONE);
            return;
        }
        if (uri.author != null) {
            if (uri.author.userID.equals(saveData.getStringData("PREF_USER_ID")) || uri.isBusiness) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

        } else {
            if (uri.isAllowPostStatus || uri.isBusiness) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (uri.isBusiness) {
                    if (uri.author != null) {
                        if (uri.author.userID.equals(saveData.getStringData("PREF_USER_ID")) && !uri.isShare) {
                            optionBusiness(view, uri, position);
                        } else {
                            optionNotOwnerBusiness(view, uri, position);
                        }

                    } else {
                        // For page business posts, owning means the page allows posting status. A
                        // shared post always gets the menu with only the remove action.
                        if (uri.isAllowPostStatus && !uri.isShare) {
                            optionBusiness(view, uri, position);
                        } else {
                            optionNotOwnerBusiness(view, uri, position);
                        }
                    }
                } else {
                    if (uri.author != null) {
                        if (uri.author.userID.equals(saveData.getStringData("PREF_USER_ID"))) {
                            optionEdit(view, uri, position);

                        } else {
                            optionHideEdit(view, uri, position);

                        }
                    } else {
                        if (uri.isAllowPostStatus) {
                            optionEdit(view, uri, position);
                        } else {
                            optionHideEdit(view, uri, position);
                        }
                    }
                }
            }
        });
    }

    /**
     * Page posts that allow broadcasting open the broadcast screen. Every other post goes to
     * shareDialog. Before the broadcast screen starts, the media URLs, page and feed are copied
     * into the application object, and the page counts and ids go as extras.
     */
    void setShareFunction(View view, final JSocialFeed uri, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uri.author == null) {
                    if (uri.isAllowSpeedCast) {
                        // The shared medias list is cleared before being refilled, so URLs from a
                        // previous broadcast do not carry over into this one.
                        getData.medias.clear();

                        for (int j = 0; j < uri.medias.size(); j++) {
                            getData.medias.add(uri.medias.get(j).mediaUrl);
                        }
                        getData.pages = uri.page;
                        getData.socialFeed = uri;
                        System.out.println("uri.page.joinedAndLikeCount = " + uri.page.joinedAndLikeCount);
                        Intent intent = new Intent();
                        intent.setClass(getContext(), BroadcastCastomUserLevelActivity.class);
                        intent.putExtra("EXTRA_PAGE_ID", uri.page.id.toString());
                        intent.putExtra("pageLikeCount", uri.page.likeCount);
                        intent.putExtra("pageJoinedCount", uri.page.memberCount);
                        intent.putExtra("joinedAndLikeCount", uri.page.joinedAndLikeCount);
                        intent.putExtra("feedId", uri.id.toString());
                        getContext().startActivity(intent);


                    } else {
                        shareDialog(uri);
                    }

                } else {
                    shareDialog(uri);
                }

            }
        });
    }

    /**
     * Downloads the first media to the timeline image path named by its media id plus ".jpg", then
     * passes the file and message to the system share intent. With no network, the no-internet
     * dialog appears and nothing is downloaded. On failure, a dialog offers a retry that calls
     * this method again with the same arguments.
     */
    void downloadImage(final JSocialFeed uri, final File file) {
        if (!InternetChecking.isNetworkAvailable(context)) {
            getData.noInternetDialog.show();
        } else {
            DialogValidation.loadingShow(context);
            getData.downloadFile(Service.getImageUrl(uri.medias.get(0).mediaUrl), SDService.saveTimeLineImagePath(uri.medias.get(0).id.toString() + ".jpg"), new MyAction() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    DialogValidation.loadingDismiss();

                    // The file is rebuilt from the same path instead of using the parameter, so
                    // the shared file is the one the download just wrote.
                    File file = new File(SDService.saveTimeLineImagePath(uri.medias.get(0).id.toString() + ".jpg"));

                    getData.shareImageToIntent(context, file, uri.message);

                }

                @Override
                public void onFail() {
                    super.onFail();
                    DialogValidation.loadingDismiss();
                    DialogValidation.showDialog(context, R.string.unable_to_connect, new MyAction() {
                        @Override
                        public void onSuccess() {
                            super.onSuccess();
                            downloadImage(uri, file);
                        }
                    });
                }
            });
        }
    }

    /**
     * Starts one download per media item. isAllDownload holds one flag per item, and each
     * onDownloadSuccess sets its flag and collects the file's Uri. onSuccess then shares the
     * collected Uris with the message, at whatever point downloadMultipleFile chooses to call it.
     * The Uris are added in the order the callbacks arrive.
     */
    void downloadMultipleImage(final JSocialFeed uri) {
        if (!InternetChecking.isNetworkAvailable(context)) {
            getData.noInternetDialog.show();
        } else {
            DialogValidation.loadingShow(context);
            final ArrayList<Uri> imageUris = new ArrayList<>();
            final ArrayList<Boolean> isAllDownload = new ArrayList<>();
            for (int i = 0; i < uri.medias.size(); i++) {
                // Filled with false up front, so that set(position, true) has a slot for every
                // media index.
                isAllDownload.add(false);
            }
            for (int i = 0; i < uri.medias.size(); i++) {
                final int position = i;
                getData.downloadMultipleFile(isAllDownload, position, Service.getImageUrl(uri.medias.get(i).mediaUrl), SDService.saveTimeLineImagePath(uri.medias.get(i).id.toString() + ".jpg"), new MyAction() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();

                        getData.shareMultipleImageToIntent(context, imageUris, uri.message);
                        DialogValidation.loadingDismiss();
                    }

                    @Override
                    public void onDownloadSuccess(int position, File imageFile) {
                        super.onDownloadSuccess(position, imageFile);
                        isAllDownload.set(position, true);
                        // This local Uri hides the feed parameter, also named uri, only inside
                        // this callback. The feed's message is read in onSuccess, where the
                        // parameter is visible again.
                        Uri uri = Uri.fromFile(imageFile);
                        imageUris.add(uri);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        DialogValidation.loadingDismiss();
                        Toast.makeText(context, R.string.unable_to_connect, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }


    /**
     * A three-way picker from R.array.share_picker. The chosen index decides the path, so the
     * array's order must match the cases: 0 shares publicly after confirmation, 1 picks friends to
     * share with, and 2 sends to another app.
     */
    void shareDialog(final JSocialFeed uri) {
        //Share
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.share)
                .setItems(R.array.share_picker, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {

                            //Share to all public
                            case 0:
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setMessage(R.string.share_message)
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                progressDialog.show();
                                                // A non-zero response code is shown as a connection
                                                // failure. The loading dialog is dismissed on every
                                                // path.
                                                Service.shareToPublicPost(uri.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                                                    @Override
                                                    public void onSuccess(Transporter data) {
                                                        if (data.code != 0) {
                                                            getData.displayConnectionFail();
                                                        }
                                                        progressDialog.dismiss();
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable throwable) {
                                                        progressDialog.dismiss();
                                                        Toast.makeText(getContext(), getContext().getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // User cancelled the dialog
                                            }
                                        });
                                builder.show();
                                break;


                            //Share to speed friend
                            case 1:
                                progressDialog.show();
                                // First fetches the buddy list for this feed. An empty list shows
                                // a not-found message instead of the picker. A non-zero code shows
                                // nothing and only dismisses the loading dialog.
                                Service.getShareBuddyList(uri.id.toString(), new DataHandler<UserCovers>(UserCovers.class) {
                                    @Override
                                    public void onSuccess(final UserCovers data) {
                                        if (data.code == 0) {
                                            if (data.buddylist.size() != 0) {
                                                String[] userName = new String[data.buddylist.size()];
                                                for (int i = 0; i < userName.length; i++) {
                                                    userName[i] = data.buddylist.get(i).displayName;
                                                }
                                                // Holds the checked indices as Integers. The removal
                                                // uses Integer.valueOf, so it removes that value
                                                // rather than the element at that index.
                                                final ArrayList mSelectedItems = new ArrayList();  // Where we track the selected items
                                                AlertDialog.Builder listBuilder = new AlertDialog.Builder(getContext());
                                                listBuilder.setTitle(R.string.share_to_friends)
                                                        .setMultiChoiceItems(userName, null,
                                                                new DialogInterface.OnMultiChoiceClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                                                        if (isChecked) {
                                                                            // If the user checked the item, add it to the selected items
                                                                            mSelectedItems.add(which);
                                                                        } else if (mSelectedItems.contains(which)) {
                                                                            // Else, if the item is already in the array, remove it
                                                                            mSelectedItems.remove(Integer.valueOf(which));
                                                                        }
                                                                    }
                                                                })
                                                        // Set the action buttons
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int id) {

                                                                if (mSelectedItems.size() != 0) {
                                                                    System.out.println("select = " + String.valueOf(mSelectedItems));
                                                                    String[] userId = new String[mSelectedItems.size()];
                                                                    for (int i = 0; i < mSelectedItems.size(); i++) {
                                                                        // Each selected index points into data.buddylist,
                                                                        // the same list the names were built from, so picker
                                                                        // row i is buddy i.
                                                                        userId[i] = data.buddylist.get((Integer) mSelectedItems.get(i)).userID.toString();
                                                                    }
                                                                    progressDialog.show();
                                                                    Service.shareToFriendsPost(uri.id.toString(), userId, new DataHandler<Transporter>(Transporter.class) {
                                                                        @Override
                                                                        public void onSuccess(Transporter data) {
                                                                            if (data.code == 0) {

                                                                            }
                                                                            progressDialog.dismiss();
                                                                        }

                                                                        @Override
                                                                        public void onFailure(Throwable throwable) {
                                                                            progressDialog.dismiss();
                                                                            Toast.makeText(getContext(), getContext().getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();

                                                                        }
                                                                    });
                                                                } else {
                                                                    // With nothing selected, the shared warning fragment
                                                                    // is shown unless it is already visible. This path
                                                                    // requires the context to be a FragmentActivity.
                                                                    if (!newFragment.isVisible()) {

                                                                        newFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "missiles");
                                                                    }
                                                                }
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int id) {

                                                            }
                                                        });
                                                listBuilder.show();
                                            } else {

                                                AlertDialog.Builder notFoundBuilder = new AlertDialog.Builder(getContext());
                                                notFoundBuilder.setMessage(R.string.friend_not_found)
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {

                                                            }
                                                        });
                                                notFoundBuilder.create();
                                                notFoundBuilder.show();
                                            }
                                        }
                                        // Runs after either branch, including when the code is
                                        // non-zero and no dialog is shown.
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(Throwable throwable) {
                                        progressDialog.dismiss();
                                        Toast.makeText(getContext(), getContext().getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;

                            //Share to other app
                            case 2:
                                System.out.println("Medias SIZE = " + uri.medias.size());

                                // Chooses by media count: none sends the text, one shares a cached
                                // file or downloads it first, and more than one downloads every
                                // image.
                                if (uri.medias == null || uri.medias.size() == 0) {
                                    System.out.println("Send TEXT");
                                    getData.shareTextToIntent(context, uri.message);
                                } else if (uri.medias.size() == 1) {
                                    // The cache file name is the media id plus ".jpg", the same
                                    // name downloadImage writes. So sharing the same post again
                                    // skips the download.
                                    final File file = new File(SDService.saveTimeLineImagePath(uri.medias.get(0).id.toString() + ".jpg"));
                                    if (file.exists()) {

                                        getData.shareImageToIntent(context, file, uri.message);
                                    } else {
                                        downloadImage(uri, file);
                                    }
                                } else {
                                    downloadMultipleImage(uri);
                                }

                        }
                    }
                });
        builder.show();
    }


    /**
     * Same routing as the post's own avatar, but for the comment's author. A comment without an
     * author picks its screen from the post's page, while the extras carry the comment's own page
     * id and name.
     */
    void commentUserClickFunction(View v, final JSocialFeed uri) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (uri.socialFeedComment.author != null) {
                    openSocialFeedCommentUserFeedActivity(uri);
                } else {
                    if (uri.page.users.userID.equals(saveData.getStringData("PREF_USER_ID"))) {
                        if (uri.page.pageType != null && uri.page.pageType.trim().length() != 0) {
                            intent = new Intent(context, MyGBPageDetailActivity.class);
                        } else {
                            intent = new Intent(context, MyAdminPageActivity.class);
                        }
                    } else {
                        if (uri.page.userPermission != null && uri.page.userPermission.memberType != null) {
                            if (uri.page.pageType != null && uri.page.pageType.trim().length() != 0) {
                                intent = new Intent(context, MyGBPageDetailActivity.class);
                            } else {
                                intent = new Intent(context, MyAdminPageActivity.class);
                            }
                        } else if (uri.page.pageType != null && uri.page.pageType.trim().length() != 0) {
                            intent = new Intent(context, GBUserTimelineActivity.class);
                        } else {
                            intent = new Intent(context, UserTimelineActivity.class);
                        }


                    }

                    intent.putExtra("EXTRA_PAGE_ID", uri.socialFeedComment.page.id.toString());
                    intent.putExtra("EXTRA_PAGE_NAME", uri.socialFeedComment.page.accountName);
                    context.startActivity(intent);
                }
            }
        });
    }


    public abstract void edit(int position);

    public abstract void remove(int position);

    public abstract void business(int position);

    public abstract void select(int position);

    public abstract void like(int position);


    public abstract void unlike(int position);


    /**
     * Reports a view and ignores both the response and any exception from starting the call, so a
     * tap on a video never fails here.
     */
    void increaseViewVideoCount(String feedId) {
        try {
            Service.goldenBellViewVideo(feedId, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {

                    }
                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            });
        } catch (Exception e) {

        }

    }


    /**
     * Sets the header name's text, colour and verify badge, and loads the avatar through the
     * holder field rather than through v. Shared posts get grey composite text with clickable
     * names built by getClickableSpan. Other posts get plain black text, and a tap on it routes
     * the same way as the avatar.
     */
    void setDisplayName(TextView v, final JSocialFeed uri) {
        if (uri.author != null) {

            // The badge and its padding are cleared for authors who are not verified, so a
            // recycled view does not keep the previous author's badge. For page posts the
            // drawables are not touched.
            if (uri.author.isVerify) {
                v.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_verify, 0);
                v.setCompoundDrawablePadding(10);
            } else {
                v.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                v.setCompoundDrawablePadding(0);
            }
        }


        // mUserIcon is null for TYPE_7 holders, so neither avatar load runs for those rows. Page
        // avatars get the rounded transform but no cache signature.
        if (uri.author != null && holder.mUserIcon != null) {
            Glide.with(context)
                    .load(Service.getUserIconAbsoluteUrl(String.valueOf(uri.author.userID)) + "/" + getData.getAvatarSize())
                    .signature(new StringSignature(uri.author.avatar.date))
                    .placeholder(R.mipmap.placeholder_user)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(context, 10))
                    .into(holder.mUserIcon);
        } else if (uri.author == null && holder.mUserIcon != null) {
            Glide.with(context)
                    .load(Service.getImageUrl(String.valueOf(uri.page.accountImage)) + "/" + getData.getAvatarSize())
                    .centerCrop()
                    .placeholder(R.mipmap.place_holder_pages)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(context, 10))
                    .into(holder.mUserIcon);
        }
        // isShare is a Boolean, so the null check comes first, and a null value is treated as not
        // shared.
        if (uri.isShare != null && uri.isShare) {
            try {
                v.setTextColor(Color.parseColor("#8D8D8D"));
                if (uri.author != null) {
                    // The composite text is share_feed_name filled with the sharer's name and the
                    // source's name. The source is sharedFromAuthor, else sharedFromPage, else the
                    // generic friend string. Only that last case passes true as oldShareFeed,
                    // which makes only the sharer's name clickable.
                    if (uri.sharedFromAuthor != null) {
                        v.setText(getClickableSpan(uri, getContext().getString(R.string.share_feed_name, uri.author.displayName, uri.sharedFromAuthor.displayName), false));

                    } else {
                        if (uri.sharedFromPage != null) {
                            v.setText(getClickableSpan(uri, getContext().getString(R.string.share_feed_name, uri.author.displayName, uri.sharedFromPage.accountName), false));
                        } else {
                            v.setText(getClickableSpan(uri, getContext().getString(R.string.share_feed_name, uri.author.displayName, getContext().getString(R.string.friend)), true));
                        }
                    }

                } else {
                    if (uri.sharedFromAuthor != null) {
                        v.setText(getClickableSpan(uri, getContext().getString(R.string.share_feed_name, uri.page.accountName, uri.sharedFromAuthor.displayName), false));
                    } else {
                        if (uri.sharedFromPage != null) {
                            v.setText(getClickableSpan(uri, getContext().getString(R.string.share_feed_name, uri.page.accountName, uri.sharedFromPage.accountName), false));
                        } else {
                            v.setText(getClickableSpan(uri, getContext().getString(R.string.share_feed_name, uri.page.accountName, getContext().getString(R.string.friend)), true));
                        }
                    }
                }


                // LinkMovementMethod is what lets the ClickableSpans in the TextView receive taps.
                // Without it the names would only be coloured.
                v.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("FavFeed", "is share " + v.getText());
            // An empty listener replaces any route left over from a previous unshared binding, so
            // taps outside the spans do nothing.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            if (uri.author != null) {
                v.setText(uri.author.displayName);
            } else {
                v.setText(uri.page.accountName);
            }

            Log.i("FavFeed", "uri = " + uri.message);
            Log.i("FavFeed", "message " + v.getText());
            // Resets the colour to black because a shared post bound to this view earlier would
            // have left it grey.
            v.setTextColor(Color.parseColor("#000000"));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (uri.author != null) {
                        openUserFeedActivity(uri);
                    } else {
                        if (uri.page.users.userID.equals(saveData.getStringData("PREF_USER_ID"))) {
                            if (uri.page.pageType != null && uri.page.pageType.trim().length() != 0) {
                                intent = new Intent(context, MyGBPageDetailActivity.class);
                            } else {
                                intent = new Intent(context, MyAdminPageActivity.class);
                            }
                        } else {
                            if (uri.page.userPermission != null && uri.page.userPermission.memberType != null) {
                                if (uri.page.pageType != null && uri.page.pageType.trim().length() != 0) {
                                    intent = new Intent(context, MyGBPageDetailActivity.class);
                                } else {
                                    intent = new Intent(context, MyAdminPageActivity.class);
                                }
                            } else if (uri.page.pageType != null && uri.page.pageType.trim().length() != 0) {
                                intent = new Intent(context, GBUserTimelineActivity.class);
                            } else {
                                intent = new Intent(context, UserTimelineActivity.class);
                            }


                        }

                        intent.putExtra("EXTRA_PAGE_ID", uri.page.id.toString());
                        intent.putExtra("EXTRA_PAGE_NAME", uri.page.accountName);
                        context.startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Builds the composite text with a span over the sharer's name at the start and, unless
     * oldShareFeed is set, a second span over the source's name. The first listener routes to the
     * sharer as the avatar tap does. The second routes to sharedFromAuthor's profile or, failing
     * that, to sharedFromPage's screen using the same page decision tree.
     */
    private SpannableString getClickableSpan(final JSocialFeed uri, String shareDisplay, boolean oldShareFeed) {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (uri.author != null) {
                    openUserFeedActivity(uri);
                } else {
                    if (uri.page.users.userID.equals(saveData.getStringData("PREF_USER_ID"))) {
                        if (uri.page.pageType != null && uri.page.pageType.trim().length() != 0) {
                            intent = new Intent(context, MyGBPageDetailActivity.class);
                        } else {
                            intent = new Intent(context, MyAdminPageActivity.class);
                        }
                    } else {
                        if (uri.page.userPermission != null && uri.page.userPermission.memberType != null) {
                            if (uri.page.pageType != null && uri.page.pageType.trim().length() != 0) {
                                intent = new Intent(context, MyGBPageDetailActivity.class);
                            } else {
                                intent = new Intent(context, MyAdminPageActivity.class);
                            }
                        } else if (uri.page.pageType != null && uri.page.pageType.trim().length() != 0) {
                            intent = new Intent(context, GBUserTimelineActivity.class);
                        } else {
                            intent = new Intent(context, UserTimelineActivity.class);
                        }


                    }

                    intent.putExtra("EXTRA_PAGE_ID", uri.page.id.toString());
                    intent.putExtra("EXTRA_PAGE_NAME", uri.page.accountName);
                    context.startActivity(intent);
                }
            }
        };
        View.OnClickListener l2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (uri.author != null) {
                    if (uri.sharedFromAuthor != null) {
                        openSharedFromUserFeedActivity(uri);
                    } else {
                        if (uri.sharedFromPage.users.userID.equals(saveData.getStringData("PREF_USER_ID"))) {
                            if (uri.sharedFromPage.pageType != null && uri.sharedFromPage.pageType.trim().length() != 0) {
                                intent = new Intent(context, MyGBPageDetailActivity.class);
                            } else {
                                intent = new Intent(context, MyAdminPageActivity.class);
                            }
                        } else {
                            if (uri.sharedFromPage.userPermission != null && uri.sharedFromPage.userPermission.memberType != null) {
                                if (uri.sharedFromPage.pageType != null && uri.sharedFromPage.pageType.trim().length() != 0) {
                                    intent = new Intent(context, MyGBPageDetailActivity.class);
                                } else {
                                    intent = new Intent(context, MyAdminPageActivity.class);
                                }
                            } else if (uri.sharedFromPage.pageType != null && uri.sharedFromPage.pageType.trim().length() != 0) {
                                intent = new Intent(context, GBUserTimelineActivity.class);
                            } else {
                                intent = new Intent(context, UserTimelineActivity.class);
                            }


                        }

                        intent.putExtra("EXTRA_PAGE_ID", uri.sharedFromPage.id.toString());
                        intent.putExtra("EXTRA_PAGE_NAME", uri.sharedFromPage.accountName);
                        context.startActivity(intent);
                    }

                } else {
                    if (uri.sharedFromAuthor != null) {
                        openSharedFromUserFeedActivity(uri);
                    } else {
                        if (uri.sharedFromPage.users.userID.equals(saveData.getStringData("PREF_USER_ID"))) {
                            if (uri.sharedFromPage.pageType != null && uri.sharedFromPage.pageType.trim().length() != 0) {
                                intent = new Intent(context, MyGBPageDetailActivity.class);
                            } else {
                                intent = new Intent(context, MyAdminPageActivity.class);
                            }
                        } else {
                            if (uri.sharedFromPage.userPermission != null && uri.sharedFromPage.userPermission.memberType != null) {
                                if (uri.sharedFromPage.pageType != null && uri.sharedFromPage.pageType.trim().length() != 0) {
                                    intent = new Intent(context, MyGBPageDetailActivity.class);
                                } else {
                                    intent = new Intent(context, MyAdminPageActivity.class);
                                }
                            } else if (uri.sharedFromPage.pageType != null && uri.sharedFromPage.pageType.trim().length() != 0) {
                                intent = new Intent(context, GBUserTimelineActivity.class);
                            } else {
                                intent = new Intent(context, UserTimelineActivity.class);
                            }


                        }

                        intent.putExtra("EXTRA_PAGE_ID", uri.sharedFromPage.id.toString());
                        intent.putExtra("EXTRA_PAGE_NAME", uri.sharedFromPage.accountName);
                        context.startActivity(intent);
                    }
                }
            }
        };

        SpannableString spanableInfo = new SpannableString(shareDisplay);
        if (!oldShareFeed) {
            String str;
            if (uri.author != null) {
                // The first span starts at index 0, which relies on the formatted string beginning
                // with the sharer's name.
                spanableInfo.setSpan(new Clickable(l), 0, uri.author.displayName.length(), 256);
                str = uri.author.displayName;
            } else {
                spanableInfo.setSpan(new Clickable(l), 0, uri.page.accountName.length(), 256);
                str = uri.page.accountName;
            }
            // Finds where the source's name starts by formatting the same string with a marker in
            // its place and taking the marker's index. With a format such as "%1$s shared %2$s"
            // and sharer "Ann", the marker sits at 11, so the second span covers 11 up to 11 plus
            // the source name's length. If the marker is not found, start is -1 and setSpan
            // throws, which the catch in setDisplayName absorbs.
            String temp = "!#%&(123";
            int start = getContext().getString(R.string.share_feed_name, str, "!#%&(123").indexOf(temp);
            if (uri.sharedFromAuthor != null) {
                spanableInfo.setSpan(new Clickable2(l2), start, start + uri.sharedFromAuthor.displayName.length(), 256);
            } else {
                spanableInfo.setSpan(new Clickable2(l2), start, start + uri.sharedFromPage.accountName.length(), 256);
            }
        } else {
            spanableInfo.setSpan(new Clickable(l), 0, (uri.author != null ? uri.author.displayName : uri.page.accountName).length(), 256);
        }

        return spanableInfo;
    }

    /**
     * Owner menu with edit and delete. Edit on a feedType 7 feed stores it in eventData and opens
     * EditEventActivity with the page id; other feeds go to the subclass's edit. Delete asks for
     * confirmation, calls Service.hiddenPost, and removes the row locally only when the response
     * code is 0.
     */
    void optionEdit(View v, final JSocialFeed uri, final int position) {
        if (popup != null) {
            popup = null;
        }
        popup = new PopupMenu(context, v);

        popup.getMenuInflater().inflate(R.menu.timeline_edit_delete_popout_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.action_one:
                        if (uri.feedType.intValue() == 7) {
                            getData.eventData = uri;
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_PAGE_ID", uri.page.id.toString());
                            intent.setClass(getContext(), EditEventActivity.class);
                            getContext().startActivity(intent);
                        } else {
                            edit(position);
                        }
                        break;
                    case R.id.action_two:


                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(getContext().getString(R.string.confirm_delete_post))
                                .setCancelable(false)
                                .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        progressDialog.show();
                                        Service.hiddenPost(uri.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                                            @Override
                                            public void onSuccess(Transporter data) {
                                                progressDialog.dismiss();
                                                if (data.code == 0) {
                                                    remove(position);
                                                }

                                            }

                                            @Override
                                            public void onFailure(Throwable throwable) {
                                                progressDialog.dismiss();
                                                Toast.makeText(getContext(), getContext().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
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
     * Business owner menu. Items are hidden by index (0 and 2), so reordering the menu resource
     * changes which actions stay reachable. The isFav title change also targets index 0.
     */
    void optionBusiness(View v, final JSocialFeed uri, final int position) {
        if (popup != null) {
            popup = null;
        }
        popup = new PopupMenu(context, v);

        popup.getMenuInflater().inflate(R.menu.timeline_edit_business_popout_menu, popup.getMenu());

        if (uri.isFav) {
            popup.getMenu().getItem(0).setTitle(R.string.remove_business);
        }
        popup.getMenu().getItem(0).setVisible(false);
        popup.getMenu().getItem(2).setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    // Remove-from-business calls removeFavFeed, and delete calls hiddenPost. Both
                    // use the same confirm, show loading, dismiss, and remove-on-code-0 sequence.
                    case R.id.action_one:
                        AlertDialog.Builder removeBuilder = new AlertDialog.Builder(getContext());
                        removeBuilder.setMessage(getContext().getString(R.string.confirm_remove_business))
                                .setCancelable(false)
                                .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        progressDialog.show();
                                        Service.removeFavFeed(uri.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                                            @Override
                                            public void onSuccess(Transporter data) {
                                                progressDialog.dismiss();
                                                if (data.code == 0) {
                                                    remove(position);
                                                }

                                            }

                                            @Override
                                            public void onFailure(Throwable throwable) {
                                                progressDialog.dismiss();
                                                Toast.makeText(getContext(), getContext().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog removeAlert = removeBuilder.create();
                        removeAlert.show();
                        break;
                    case R.id.action_two:
                        if (uri.feedType.intValue() == 7) {
                            getData.eventData = uri;
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_PAGE_ID", uri.page.id.toString());
                            intent.setClass(getContext(), EditEventActivity.class);
                            getContext().startActivity(intent);
                        } else {
                            edit(position);
                        }
                        break;
                    case R.id.action_three:


                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(getContext().getString(R.string.confirm_delete_post))
                                .setCancelable(false)
                                .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        progressDialog.show();
                                        Service.hiddenPost(uri.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                                            @Override
                                            public void onSuccess(Transporter data) {
                                                progressDialog.dismiss();
                                                if (data.code == 0) {
                                                    remove(position);
                                                }

                                            }

                                            @Override
                                            public void onFailure(Throwable throwable) {
                                                progressDialog.dismiss();
                                                Toast.makeText(getContext(), getContext().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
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
     * Menu with a single remove action. The first item's title changes to the remove text when the
     * feed is already a favourite, and choosing it removes the favourite after confirmation.
     */
    void optionNotOwnerBusiness(View v, final JSocialFeed uri, final int position) {
        if (popup != null) {
            popup = null;
        }
        popup = new PopupMenu(context, v);

        popup.getMenuInflater().inflate(R.menu.timeline_business_popout_only_menu, popup.getMenu());

        if (uri.isFav) {
            popup.getMenu().getItem(0).setTitle(R.string.remove_business);
        }


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.action_one:
                        AlertDialog.Builder removeBuilder = new AlertDialog.Builder(getContext());
                        removeBuilder.setMessage(getContext().getString(R.string.confirm_remove_business))
                                .setCancelable(false)
                                .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        progressDialog.show();
                                        Service.removeFavFeed(uri.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                                            @Override
                                            public void onSuccess(Transporter data) {
                                                progressDialog.dismiss();
                                                if (data.code == 0) {
                                                    remove(position);
                                                }

                                            }

                                            @Override
                                            public void onFailure(Throwable throwable) {
                                                progressDialog.dismiss();
                                                Toast.makeText(getContext(), getContext().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog removeAlert = removeBuilder.create();
                        removeAlert.show();
                        break;


                }

                return true;
            }
        });

        popup.show();
    }

    /**
     * For posts the user cannot edit. It reuses the delete confirmation text but sends
     * removeFavFeed rather than hiddenPost, then removes the row on code 0.
     */
    void optionHideEdit(View v, final JSocialFeed uri, final int position) {
        if (popup != null) {
            popup = null;
        }
        popup = new PopupMenu(context, v);

        popup.getMenuInflater().inflate(R.menu.timeline_delete_popout_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.action_one:


                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(getContext().getString(R.string.confirm_delete_post))
                                .setCancelable(false)
                                .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        progressDialog.show();
                                        Service.removeFavFeed(uri.id.toString(), new DataHandler<Transporter>(Transporter.class) {
                                            @Override
                                            public void onSuccess(Transporter data) {
                                                progressDialog.dismiss();
                                                if (data.code == 0) {
                                                    remove(position);
                                                }

                                            }

                                            @Override
                                            public void onFailure(Throwable throwable) {
                                                progressDialog.dismiss();
                                                Toast.makeText(getContext(), getContext().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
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
     * Compares the author's id as a string with PREF_USER_ID. For another user it opens
     * UserNameCardActivity with their id and a name from getUserName. For the current user it
     * opens ProfileSelfInfoActivity with the stored id and nickname. uri.author must be non-null.
     */
    void openUserFeedActivity(JSocialFeed uri) {
        Log.i("FavFeed2", "openUserFeedActivity");
        Intent intent = new Intent();
        Log.i("FavFeed2", "1." + uri.author.userID.toString());
        Log.i("FavFeed2", "2." + saveData.getStringData("PREF_USER_ID"));
        if (!uri.author.userID.toString().equals(saveData.getStringData("PREF_USER_ID"))) {
            intent.putExtra("userId", uri.author.userID.toString());
            intent.putExtra("userName", getData.getUserName(uri.author.displayName, uri.author.displayName));
            intent.setClass(context, UserNameCardActivity.class);
        } else {
            intent.putExtra("userId", saveData.getStringData("PREF_USER_ID"));
            intent.putExtra("userName", saveData.getStringData("PREF_NICKNAME"));
            intent.setClass(context, ProfileSelfInfoActivity.class);
        }
        context.startActivity(intent);
    }


    /**
     * Same split for the source author, except that userId is put as sharedFromAuthor.userID
     * itself rather than its string form, so the receiving activity gets the extra in whatever
     * type userID has.
     */
    void openSharedFromUserFeedActivity(JSocialFeed uri) {
        Intent intent = new Intent();
        Log.i("FavFeed2", "openSharedFromUserFeedActivity");
        if (!uri.sharedFromAuthor.userID.toString().equals(saveData.getStringData("PREF_USER_ID"))) {
            intent.putExtra("userId", uri.sharedFromAuthor.userID);
            intent.putExtra("userName", getData.getUserName(uri.sharedFromAuthor.displayName, uri.sharedFromAuthor.displayName));
            intent.setClass(context, UserNameCardActivity.class);
        } else {
            intent.putExtra("userId", uri.sharedFromAuthor.userID);
            intent.putExtra("userName", uri.sharedFromAuthor.displayName);
            intent.setClass(context, ProfileSelfInfoActivity.class);
        }
        context.startActivity(intent);


    }

    /**
     * Same split for the latest comment's author. It is only reached through
     * commentUserClickFunction when that author is non-null.
     */
    void openSocialFeedCommentUserFeedActivity(JSocialFeed uri) {
        Intent intent = new Intent();
        Log.i("FavFeed2", "openSocialFeedCommentUserFeedActivity");
        Log.i("FavFeed2", "1." + uri.socialFeedComment.author.userID.toString());
        Log.i("FavFeed2", "2." + saveData.getStringData("PREF_USER_ID"));
        if (!uri.socialFeedComment.author.userID.toString().equals(saveData.getStringData("PREF_USER_ID"))) {
            intent.putExtra("userId", uri.socialFeedComment.author.userID.toString());
            intent.putExtra("userName", getData.getUserName(uri.socialFeedComment.author.displayName, uri.socialFeedComment.author.displayName));
            intent.setClass(context, UserNameCardActivity.class);
        } else {
            intent.putExtra("userId", saveData.getStringData("PREF_USER_ID"));
            intent.putExtra("userName",saveData.getStringData("PREF_NICKNAME"));
            intent.setClass(context, ProfileSelfInfoActivity.class);
        }
        context.startActivity(intent);
    }


    /**
     * Warning shown when the friend picker is confirmed with nothing checked.
     */
    public static class FireMissilesDialogFragment extends DialogFragment {
        /**
         * Built fresh each time the fragment manager shows it. The OK button adds no action beyond
         * the standard dismiss.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.please_select_at_least_one_friends)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            return builder.create();
        }
    }

    /**
     * Span over the sharer's name. Its one onClick method serves both ClickableSpan and
     * View.OnClickListener, so a tap routed through LinkMovementMethod reaches the wrapped
     * listener.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * Replaces the default link styling completely, so the name is drawn in the share_name
         * colour with no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getContext().getResources().getColor(R.color.share_name));
            ds.setUnderlineText(false);
        }

        /**
         * Forwards the click to the wrapped listener.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }

    /**
     * Span over the source's name. It is styled the same as Clickable but kept as a separate class
     * so that its listener can be l2.
     */
    class Clickable2 extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable2(View.OnClickListener l2) {
            mListener = l2;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getContext().getResources().getColor(R.color.share_name));
            ds.setUnderlineText(false);
        }

        /**
         * Forwards the click to the wrapped listener.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }

    /**
     * One holder per inflated row, stored as the view's tag. Only the fields for that layout's
     * views are filled and the rest stay null. This is why getView null-checks mBusiness and
     * mViewUserCount and skips TYPE_7 in the common block.
     */
    class ViewHolder {

        TextView mEventPlaceHolderDate;
        TextView mEventPlaceHolderMonth;
        RelativeLayout mEventPlaceHolder;


        TextView mViewUserCount, mBusiness, mDuration;


        //SENDER_DETAIL
        TextView mAuthor, mMessageId, mUserPostedAt;
        TextView mLikeCount;
        TextView mCommentCount;
        TextView mShareCount, mPosition;
        ImageView mUserIcon, mLikeIcon, mOption;
        ImageView userPostedImage, mCommentUserIcon;

        MaterialRippleLayout mShareLayout;
        LinearLayout mLikeIconFunction;
        LinearLayout mViewImageUpload, mFeedBg;


        TextView mCommentUserName, mCommentUserPostAt, mCommentMsg, mTotalLikeWithComment;
        RelativeLayout mCommentLayout, mVideoLayout;
        MaterialRippleLayout mCommentIcon;


        TextView mUserMessage, mShare;

        //Event
        TextView mEventOn, mDateTime, mAddress, mEventInfo;
        //GB

        RelativeLayout mGroupLayout;
        ImageView mGroupIcon;
        TextView mGroupName, mGBLoadMoreBtn, mGBCategory;
    }

}
