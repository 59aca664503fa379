/*
 * Binds a list of JUser records into rows that show a display name and a round avatar. Each row
 * takes a locally edited name from BuddySQL, looked up by the row's user id and the stored
 * PREF_USER_ID, when one is set. Otherwise it asks the application object to format the display
 * name. The avatar is fetched by Glide from a per-user icon URL with the avatar size added as the
 * last path segment.
 */
package com.oblalor.speedgcn.view.socialfeed.comment.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.model.Host;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.JUser;

import java.util.List;

public class LikedFeedUserListAdapter extends ArrayAdapter<JUser> {
    Context context;
    private LayoutInflater mInflater;
    BuddySQL buddySQL;
    SaveData saveData;
    MyApplication getData;

    public LikedFeedUserListAdapter(Activity context, List<JUser> list) {
        super(context, 0, list);
        this.context = context;
        mInflater = context.getLayoutInflater();
        saveData = new SaveData(context);
        getData = (MyApplication) context.getApplicationContext();
    }

    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {
        ViewHolder holder;
        // A recycled row is reused only if it carries a ViewHolder tag; otherwise a new row is
        // inflated and its avatar is resized once for its lifetime.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_liked_feed_user, null);
            holder.mUserName = convertView.findViewById(R.id.username);
            holder.mAvatar = convertView.findViewById(R.id.avatar);
            LoadResImage.resizeImageView(holder.mAvatar, getData.getAvatarSize(), getData.getAvatarSize());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JUser user = getItem(position);
        // The lookup is keyed by both the listed user's id and the signed-in user's id, so edited
        // names are per account.
        BuddySQL buddy = BuddySQL.getUserById(String.valueOf(user.userID), SaveData.getStringData("PREF_USER_ID"));
        // An edited name counts only when it is non-null and not blank after trimming; "  " falls
        // through to the display name.
        if (buddy == null || buddy.userEditName == null || buddy.userEditName.trim().length() == 0) {
            try {
                holder.mUserName.setText(getData.getUserName(user.displayName, user.displayName));
            } catch (Exception e) {
                holder.mUserName.setText(user.displayName);
            }
        } else {
            holder.mUserName.setText(buddy.userEditName);
        }
            // The size is added as a path segment: an avatar size of 120 gives the icon URL
            // followed by "/120". The placeholder covers a recycled row's old image until the load
            // finishes, and DiskCacheStrategy.ALL caches both the source and the resized result.
            Glide.with(context).load(Host.getUserIconAbsoluteUrl(String.valueOf(user.userID)) + "/" + getData.getAvatarSize()).centerCrop()
                    .placeholder(R.mipmap.placeholder_user).crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mAvatar);
        return convertView;
    }

    private static class ViewHolder {
        TextView mUserName;
        CircleImageView mAvatar;
    }
}
