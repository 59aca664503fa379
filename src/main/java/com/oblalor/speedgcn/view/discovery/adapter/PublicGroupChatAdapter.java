/*
 * Fills the rows of a list of public group chats, showing each group's picture, its name with a
 * member count, and a join button whose look depends on whether the user has already joined.
 * getView reuses the ViewHolder stored as the row's tag, fills it from the JPublicGroup at that
 * position and sends button taps to onJoin, which a subclass must implement. The constructor takes
 * the inflater from the context cast to Activity and the avatar size from the application cast to
 * MyApplication, so both casts must hold.
 */
package com.oblalor.speedgcn.view.discovery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.custom.ui.MaterialRippleLayout;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JPublicGroup;

import java.util.List;

public abstract class PublicGroupChatAdapter extends ArrayAdapter<JPublicGroup> {

    Context context;
    MyApplication getData;
    SaveData saveData;

    private LayoutInflater mInflater;

    public PublicGroupChatAdapter(Context context, List<JPublicGroup> groups) {
        super(context, 0, groups);
        this.context = context;
        saveData = new SaveData(context);
        mInflater = ((Activity) context).getLayoutInflater();
        getData=(MyApplication) context.getApplicationContext();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled view that carries no holder tag is not reused; a fresh row is inflated and
        // bound instead.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_public_group_chat, null);
            holder = new ViewHolder(convertView);

            // The icon is sized only when a row is inflated, so a reused row keeps the size set
            // here.
            LoadResImage.resizeImageView(holder.mGroupIcon, getData.getAvatarSize(),getData.getAvatarSize());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JPublicGroup publicGroup = getItem(position);

        Glide.with(context).load(Service.getImageUrl(publicGroup.groupImg.mediaUrl))
                .centerCrop()
                .placeholder(R.mipmap.placeholder_group)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, 10))
                .into(holder.mGroupIcon);

        // The string resource is formatted with the group name and the size of its member list;
        // for example, a group with three members passes 3.
        holder.mGroupName.setText(context.getString(R.string.public_group_chat_join_name,
                publicGroup.groupName, publicGroup.members.size()));

        // Both branches set visibility, text, background and colour, because a recycled row may
        // still show the other state from the group it displayed before.
        if (publicGroup.isJoined) {
            holder.mJoinBtn.setVisibility(View.VISIBLE);
            holder.mJoinBtn.setText(context.getString(R.string.public_group_chat_joined));
            holder.mJoinBtn.setBackgroundResource(
                    R.drawable.button_join_cornerred);
            holder.mJoinBtn.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.mJoinBtn.setVisibility(View.VISIBLE);
            holder.mJoinBtn.setText(context.getString(R.string.public_group_chat_join));
            holder.mJoinBtn.setBackgroundResource(
                    R.drawable.button_unjoin_cornerred);
            holder.mJoinBtn.setTextColor(Color.parseColor("#e98210"));
        }


        // A new listener is attached on each call, so a tap reports the position from this call
        // and not the one the recycled row had before.
        holder.mJoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJoin(position);
            }
        });

        return convertView;
    }

    public abstract void onJoin(int position);

    static class ViewHolder {
        @Bind(R.id.group_icon)
        CircleImageView mGroupIcon;
        @Bind(R.id.group_name)
        TextView mGroupName;
        @Bind(R.id.join_btn)
        TextView mJoinBtn;
        @Bind(R.id.ripple_layout)
        MaterialRippleLayout mRippleLayout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
