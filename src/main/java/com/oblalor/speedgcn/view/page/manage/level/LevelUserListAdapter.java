/*
 * Shows the members of one page level as rows with a name, a Glide-loaded avatar and two icons,
 * one to edit the member's level and one to open a chat. The edit icon is hidden on the row whose
 * user ID matches myApplication.pages.users.userID. The chat icon is hidden on the row whose ID
 * matches the saved PREF_USER_ID. Tapping edit opens EditLevelActivity with the page ID, the
 * member's memberTypeID and user ID. Tapping chat replaces the shared MyActivity.users list with
 * that one user and opens a personal ChatActivity.
 */
package com.oblalor.speedgcn.view.page.manage.level;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.oblalor.speedgcn.model.Host;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.JPageMember;
import com.oblalor.speedgcn.view.chat.ChatActivity;

import java.util.List;

public class LevelUserListAdapter extends ArrayAdapter<JPageMember> {
    Context context;
    SaveData saveData;
    MyApplication myApplication;
    BuddySQL buddySQL;
    String pageID;
    boolean noPermission;
    private LayoutInflater mInflater;

    public LevelUserListAdapter(Context context, List<JPageMember> members, String pageID, boolean noPermission) {
        super(context, 0, members);
        this.context = context;
        this.pageID = pageID;
        this.noPermission = noPermission;
        // The context must be an Activity, because the cast throws a ClassCastException for any
        // other Context.
        this.mInflater = ((Activity) this.context).getLayoutInflater();
        saveData = new SaveData(context);
        myApplication = ((MyApplication) context.getApplicationContext());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled view is reused only if it carries a ViewHolder tag; a view with no tag is
        // ignored and a new row is inflated.
        boolean rowExists = ((convertView != null) && (convertView.getTag() != null));

        if (!rowExists) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_level_user, null);

            holder.mUserName = (TextView) convertView.findViewById(R.id.username);
            holder.mAvatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.mAssignEdit = (ImageView) convertView.findViewById(R.id.assignEdit);
            holder.mAssignChat = (ImageView) convertView.findViewById(R.id.assignChat);

            // The avatar is resized only when a row is inflated, because a recycled row keeps the
            // size it was given.
            LoadResImage.resizeImageView(holder.mAvatar, myApplication.getAvatarSize(), myApplication.getAvatarSize());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final JPageMember member = getItem(position);

        holder.mUserName.setText(member.user.displayName);

        // The URL is the user's icon URL with "/" and the avatar size appended, so a size of 120
        // requests ".../120". The placeholder shows until the image loads, and
        // DiskCacheStrategy.ALL caches both the source and the resized image.
        Glide.with(context)
                .load(Host.getUserIconAbsoluteUrl(String.valueOf(member.user.userID)) + "/" + myApplication.getAvatarSize())
                .placeholder(R.mipmap.placeholder_user)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mAvatar);

        // Both branches set the visibility, because a recycled row would otherwise keep the
        // previous member's setting.
        if (myApplication.pages.users.userID.equals(member.user.userID)) {
            holder.mAssignEdit.setVisibility(View.GONE);
        } else {
            holder.mAssignEdit.setVisibility(View.VISIBLE);
        }

        // This compares the member's userID with the PREF_USER_ID string read from SaveData.
        if (member.user.userID.equals(SaveData.getStringData("PREF_USER_ID"))) {
            holder.mAssignChat.setVisibility(View.GONE);
        } else {
            holder.mAssignChat.setVisibility(View.VISIBLE);
        }

        // The listeners are set again on every bind, so each captures the member for the current
        // position and not the one a recycled row showed before.
        holder.mAssignEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), EditLevelActivity.class);
                intent.putExtra("EXTRA_PAGE_ID", pageID);
                intent.putExtra("memberTypeID", member.memberType.memberTypeID);
                intent.putExtra("userId", member.user.userID);
                getContext().startActivity(intent);
            }
        });

        holder.mAssignChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click handler checks the user again, so tapping never opens a chat with the
                // signed-in user, even though the icon is hidden for that row.
                if (!String.valueOf(member.user.userID).equals(SaveData.getStringData("PREF_USER_ID"))) {
                    // MyActivity.users is a static list shared across the app. It is cleared and
                    // then given only this user's ID before the chat opens.
                    MyActivity.users.clear();
                    MyActivity.users.add(String.valueOf(member.user.userID));
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("roomType", "personal");
                    intent.putExtra("userId", String.valueOf(member.user.userID));
                    intent.putExtra("userName", member.user.displayName);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {

        TextView mUserName;
        CircleImageView mAvatar;
        ImageView mAssignEdit;
        ImageView mAssignChat;
    }
}
