/*
 * Shows the chats a message can be forwarded to, one row per GroupModel, with an avatar, a title
 * and a radio button that mirrors the item's isTick flag. getView reuses rows through a ViewHolder
 * kept in the view tag. Group rooms load their avatar from a room-image download URL and other
 * rooms from the buddy's user-icon URL, both through Glide. The adapter never changes isTick
 * itself: the radio button and the whole row both pass the position to the abstract onSelect, and
 * the shown check only follows isTick when getView runs again.
 */
package com.oblalor.speedgcn.view.chat.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.emo.EmoticonEngine;
import com.oblalor.speedgcn.view.chat.FragmentForwardHistoryList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class AdapterForwardHistoryList extends ArrayAdapter<FragmentForwardHistoryList.GroupModel> {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    Context context;
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    final SimpleDateFormat displayFormat = new SimpleDateFormat("EEE, MMM d HH:mm");
    Date date = new Date();
    ProgressDialog pd;
    DisplayImageOptions options;

    private LayoutInflater mInflater;

    EmoticonEngine emoEngine;

    MyApplication getData;

    /**
     * context must be an Activity, because the cast fetches its layout inflater, and its
     * application context must be MyApplication, which supplies the avatar size used for every new
     * row.
     */
    public AdapterForwardHistoryList(Context context, List<FragmentForwardHistoryList.GroupModel> user) {
        super(context, 0, user);
        this.context=context;
        mInflater =((Activity)context).getLayoutInflater();
        getData= (MyApplication) getContext().getApplicationContext();

        if (emoEngine == null) {
            emoEngine = new EmoticonEngine(context);
            emoEngine.emoInit();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view with no tag is treated as unusable and a fresh row is inflated. Only new holders
        // get the avatar resized, and reused rows keep that size.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_create_chat_userlist_child, null);
            holder = new ViewHolder(convertView);
            LoadResImage.resizeImageView(holder.avatar,getData.getAvatarSize(),getData.getAvatarSize());
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FragmentForwardHistoryList.GroupModel detailInfo = getItem(position);

        // Only roomType "group" or "publicGroup" uses the room image. Any other value, including
        // null, falls through to the buddy icon branch.
        if (detailInfo.history.roomType !=null && (detailInfo.history.roomType.equals("group") || detailInfo.history.roomType.equals("publicGroup"))) {
            if (detailInfo.history.roomImgId != null && detailInfo.history.roomImgId.trim().length() != 0) {
                Glide.with(context)
                        .load(Service.getChatAbsoluteUrl("/api/file/download/" + detailInfo.history.roomImgId + "?api_key=special-key"))
                        .centerCrop()
                        .placeholder(R.mipmap.placeholder_user)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.avatar);
            } else {
                // Clearing cancels any Glide request still aimed at this recycled ImageView, so an
                // image meant for an earlier row cannot replace the placeholder.
                Glide.clear(holder.avatar);
                holder.avatar.setImageResource(R.mipmap.placeholder_user);
            }

        } else {
            if (detailInfo.history.buddyId != null && detailInfo.history.buddyId.trim().length() != 0) {
                // The signature is the current time in milliseconds, so every bind builds a new
                // cache key and the icon is requested again instead of matching an earlier cached
                // entry.
                Glide.with(context)
                        .load(Service.getUserIconAbsoluteUrl(detailInfo.history.buddyId))
                        .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                        .placeholder(R.mipmap.placeholder_user)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(holder.avatar);

            } else {
                Glide.clear(holder.avatar);
                holder.avatar.setImageResource(R.mipmap.placeholder_user);
            }

        }
        // A non-blank roomName wins. For example, a roomName of "  " trims to length 0, so
        // buddyName is shown instead, unchanged even if it is null or empty.
        if (detailInfo.history.roomName != null && detailInfo.history.roomName.trim().length() != 0) {
            holder.username.setText(detailInfo.history.roomName);

        } else {
            holder.username.setText(detailInfo.history.buddyName);
        }

        if(detailInfo.isTick){
            holder.radioBtn.setChecked(true);
        }else{
            holder.radioBtn.setChecked(false);
        }

        // Listeners are set on every bind so that each one captures this call's position rather
        // than the position the recycled row first showed.
        holder.radioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelect(position);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onSelect(position);
            }
        });
        return convertView;
    }

    /**
     * Receives the adapter position for both radio and row clicks. The implementer decides what
     * selecting means and must update isTick for the check to persist.
     */
    public abstract void onSelect(int position);

    /**
     * ButterKnife.bind fills these fields from the row's avatar, username and radio_btn ids.
     */
    class ViewHolder {

        @Bind(R.id.avatar)
        CircleImageView avatar;

        @Bind(R.id.username)
        TextView username;

        @Bind(R.id.radio_btn)
        RadioButton radioBtn;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
