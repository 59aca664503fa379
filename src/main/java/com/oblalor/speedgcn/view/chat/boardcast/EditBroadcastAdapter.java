/*
 * An ArrayAdapter that shows each EditBroadcastActivity.UserGroup as a row with a round avatar and
 * a display name. Row views are reused through a ViewHolder kept in the view tag. Items without
 * ExistingUsers are shown as a blank row with the placeholder image.
 */
package com.oblalor.speedgcn.view.chat.boardcast;

import android.app.Activity;
import android.content.Context;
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
import com.oblalor.speedgcn.model.Service;

import java.util.List;

public class EditBroadcastAdapter extends ArrayAdapter<EditBroadcastActivity.UserGroup> {

    /**
     * The context has to be an Activity, because the inflater is taken from it by a cast.
     */
    public EditBroadcastAdapter(Context context, List<EditBroadcastActivity.UserGroup> chats) {
        super(context, 0, chats);
        this.context = context;
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    private static class ViewHolder {
        CircleImageView avatar;
        TextView userName;
    }

    private LayoutInflater mInflater;
    MyApplication getData;

    Context context;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only if it carries a holder tag; otherwise a new row is
        // inflated.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_editgroup, null);

            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.username);

            // Sizing is done once per inflated row, since later binds reuse the same ImageView.
            LoadResImage.resizeImageView(holder.avatar, getData.getAvatarSize(), getData.getAvatarSize());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EditBroadcastActivity.UserGroup chat = getItem(position);

        if (chat.ExistingUsers != null) {
            // The URL ends with the avatar size, and the signature comes from avatar.date, so
            // Glide's disk cache serves a new image whenever that date changes.
            Glide.with(context)
                    .load(Service.getUserIconAbsoluteUrl(chat.ExistingUsers.userID.toString()) + "/" + getData.getAvatarSize())
                    .signature(new StringSignature(chat.ExistingUsers.avatar.date))
                    .placeholder(R.mipmap.placeholder_user)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(context, 10))
                    .into(holder.avatar);

            // displayName is passed as both arguments to getUserName.
            holder.userName.setText(getData.getUserName(chat.ExistingUsers.displayName, chat.ExistingUsers.displayName));
        } else {
            // Cancels any load still pending on the recycled ImageView, so an earlier user's
            // avatar cannot arrive after the placeholder is set.
            Glide.clear(holder.avatar);
            holder.avatar.setImageResource(R.mipmap.placeholder_user);
            holder.userName.setText("");
        }
        return convertView;
    }
}
