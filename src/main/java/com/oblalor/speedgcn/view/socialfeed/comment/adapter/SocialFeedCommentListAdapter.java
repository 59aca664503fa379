/*
 * Abstract list adapter for the comments on a social feed post; subclasses supply remove and
 * select for a position. Each row shows the author, posted date, message and icon. The author is a
 * user or, when the comment has no author, a page. User names prefer a non-blank edited name from
 * BuddySQL, and otherwise show the formatted display name in bold. The emoticon engine is set up
 * in the constructor so addSmileySpans can be used on every bind, and the avatar is loaded by
 * Glide into the recycled holder's image view.
 */
package com.oblalor.speedgcn.view.socialfeed.comment.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.emo.EmoticonEngine;
import com.oblalor.speedgcn.model.json.JSocialFeedComment;

import java.util.List;

public abstract class SocialFeedCommentListAdapter extends ArrayAdapter<JSocialFeedComment> {
    public Activity context;
    private Context mContext;
    private LayoutInflater mInflater;
    BuddySQL buddySQL;
    SaveData saveData;
    MyApplication getData;
    EmoticonEngine emoEngine;
    /**
     * Holds whichever row's holder getView bound most recently; it is valid only during a single
     * getView call.
     */
    ViewHolder holder = null;
    boolean deleteFunction;

    public SocialFeedCommentListAdapter(Activity c, List<JSocialFeedComment> posts, boolean deleteFunction) {
        super(c, 0, posts);
        context = c;
        this.deleteFunction = deleteFunction;
        mInflater = context.getLayoutInflater();
        saveData = new SaveData(getContext());
        getData = (MyApplication) c.getApplicationContext();
        emoEngine = new EmoticonEngine(c);
        // Must run before getView calls addSmileySpans on the message text.
        emoEngine.emoInit();
    }

    /**
     * Subclass hook to drop the comment at this adapter position.
     */
    abstract public void remove(int position);

    /**
     * Subclass hook for selecting the comment at this adapter position.
     */
    abstract public void select(int position);

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle pool per view type, so this count must cover every value
        // getItemViewType returns.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        getItemViewType(position);

        // Any non-null convertView is reused, which relies on every inflated row having its holder
        // set as the tag below.
        if (convertView == null) {
            // Inflating against the parent with attach false applies the list's layout params, and
            // ListView itself adds the row.
            convertView = mInflater.inflate(R.layout.item_social_new_feed_comment_text, parent, false);

            holder = new ViewHolder();

            holder.mAuthor = convertView.findViewById(R.id.authorId);
            holder.mUserIcon = convertView.findViewById(R.id.image);
            holder.mUserPostedAt = convertView.findViewById(R.id.userPostedAt);
            holder.mMessageId = convertView.findViewById(R.id.messageId);
            holder.mHidePost = convertView.findViewById(R.id.deletePost);

            LoadResImage.resizeImageView(holder.mUserIcon, getData.getAvatarSize(), getData.getAvatarSize());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final JSocialFeedComment comment = getItem(position);
        // Hidden on every bind so a recycled row never keeps a visible delete icon.
        holder.mHidePost.setVisibility(View.GONE);
        holder.mUserPostedAt.setText(getData.getPostDate(comment.postedAt));

        // A null author marks a page comment, so comment.page must then be non-null.
        if (comment.author != null) {
            BuddySQL buddy = BuddySQL.getUserById(String.valueOf(comment.author.userID), SaveData.getStringData("PREF_USER_ID"));
            if (buddy == null || buddy.userEditName == null || buddy.userEditName.trim().length() == 0) {
                holder.mAuthor.setText(Html.fromHtml("<b>" + getData.getUserName(comment.author.displayName, comment.author.displayName) + "</b>"));
            } else {
                // Unlike the fallback, an edited name is set as plain text without bold markup.
                holder.mAuthor.setText(buddy.userEditName);
            }
        } else {
            holder.mAuthor.setText(Html.fromHtml("<b>" + comment.page.accountName + "</b>"));
        }

        holder.mMessageId.setText(emoEngine.addSmileySpans(context, comment.message));
        if (comment.author != null) {
            System.out.println("Service.getUserIconAbsoluteUrl(String.valueOf(uri.author.id)) = " + Service.getUserIconAbsoluteUrl(String.valueOf(comment.author.userID)));
            // The StringSignature is part of Glide's cache key, so a new author.avatar.date makes
            // Glide fetch the icon again despite the disk cache; author.avatar must be non-null
            // here.
            Glide.with(context).load(Service.getUserIconAbsoluteUrl(String.valueOf(comment.author.userID)) + "/" + getData.getAvatarSize())
                    .placeholder(R.mipmap.placeholder_user).centerCrop()
                    .signature(new StringSignature(comment.author.avatar.date))
                    .crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(context, 10))
                    .into(holder.mUserIcon);
        } else {
            // Page icons have no signature, so they are cached by URL alone, with the avatar size
            // added as a final path segment.
            Glide.with(context).load(Service.getImageUrl(comment.page.accountImage) + "/" + getData.getAvatarSize())
                    .centerCrop().placeholder(R.mipmap.placeholder_user)
                    .crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.mUserIcon);
        }

        // Listeners are set again on every bind so that views in a recycled row refer to this
        // row's comment.
        onClickFunction(holder.mAuthor, comment);
        onClickFunction(holder.mUserIcon, comment);

        return convertView;
    }

    /**
     * Setting a listener replaces any earlier one, because a view holds only one click listener.
     */
    void onClickFunction(View v, final JSocialFeedComment comment) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

    /**
     * Caches a row's child views after inflation so that rebinding skips findViewById.
     */
    class ViewHolder {
        ImageView mHidePost;
        TextView mAuthor;
        CircleImageView mUserIcon;
        TextView mUserMessage;
        TextView mMessageId;
        TextView mUserPostedAt;
        TextView mLikeCount;
        TextView mCommentCount;
        ImageView mLikeIcon;
        RelativeLayout mCommentIcon;
        LinearLayout mLikeIconFunction;
    }

}
