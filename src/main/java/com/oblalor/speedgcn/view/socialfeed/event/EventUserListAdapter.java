/*
 * Binds a list of JUser entries to rows that show a rounded avatar, the display name and a
 * name-card button. Each row's button follows the entry's friendStatus, and a tap passes the row
 * position to onExchange or onCancel, which a subclass supplies. The adapter itself makes no
 * network calls. The button is hidden for the signed-in user, found by comparing userID with the
 * stored PREF_USER_ID value. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.oblalor.speedgcn.view.socialfeed.event;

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
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JUser;

import java.util.List;

public abstract class EventUserListAdapter extends ArrayAdapter<JUser> {
    private LayoutInflater mInflater;
    MyApplication getData;
    Context context;
    SaveData saveData;

    /**
     * The context must be an Activity, because its layout inflater is taken by cast, and its
     * application must be MyApplication, which supplies the avatar size. The resource id 0 given
     * to the superclass is never used, since getView inflates its own layout.
     */
    public EventUserListAdapter(Context context, List<JUser> uris) {
        super(context, 0, uris);
        this.context = context;
        saveData = new SaveData(context);
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view with no tag was not built here, so a fresh row is inflated. The avatar
        // is resized only at inflation because the holder, and the size it was given, are reused
        // afterwards.
        if ((convertView == null) || (convertView.getTag() == null)) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_event_userlist, null);
            holder.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.mUserName = (TextView) convertView.findViewById(R.id.username);
            holder.mExchangeBtn = (TextView) convertView.findViewById(R.id.exchange_btn);

            LoadResImage.resizeImageView(holder.mAvatar, getData.getAvatarSize(), getData.getAvatarSize());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JUser uri = getItem(position);

        // The avatar size is appended as the last path segment of the icon URL. The signature is
        // the current time, so each bind gets a new cache key and the image is requested again
        // instead of being reused from an earlier bind. The placeholder shows meanwhile, and the
        // result is center-cropped, then rounded with radius 10.
        Glide.with(context)
                .load(Service.getUserIconAbsoluteUrl(uri.userID)+"/"+getData.getAvatarSize())
                .placeholder(R.mipmap.placeholder_user)
                .centerCrop()
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, 10))
                .into(holder.mAvatar);

        holder.mUserName.setText(uri.displayName);

        // equals is called on uri.userID, so that field must be non-null. Only the signed-in
        // user's own row loses the button.
        if(uri.userID.equals(saveData.getStringData("PREF_USER_ID"))) {
            holder.mExchangeBtn.setVisibility(View.GONE);
        } else {
            // a recycled row may have hidden the button for the current user
            holder.mExchangeBtn.setVisibility(View.VISIBLE);
            //show name card status
            switch (uri.friendStatus)
            {
                // Any status other than 2, 3 or 4 lands here and offers an exchange; Java tries
                // the numbered cases first even though default is written first. Every branch sets
                // text, background, icon and listener again, because the holder's button may still
                // carry another row's settings.
                default:
                    //CONTACT_NOT_EXCHANGED
                    holder.mExchangeBtn.setText(R.string.exchange_name_card_type_1);
                    holder.mExchangeBtn.setBackgroundResource(R.drawable.button_exchange_cornerred);
                    holder.mExchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_name_card_exchange, 0, 0, 0);

                    // The listener captures this bind's position. It is replaced on every bind, so
                    // a recycled row never reports an older position.
                    holder.mExchangeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onExchange(position);
                        }
                    });
                    break;

                // Statuses 2 and 3 send taps to onCancel, while the default case and 4 send them
                // to onExchange.
                case 2:
                    //CONTACT_EXCHANGED_BY_ME
                    holder.mExchangeBtn.setText(R.string.exchange_name_card_type_2);
                    holder.mExchangeBtn.setBackgroundResource(R.drawable.button_exchanged_cornerred);
                    holder.mExchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_name_card_exchanged_by_me, 0, 0, 0);

                    holder.mExchangeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCancel(position);
                        }
                    });
                    break;

                case 3:
                    //CONTACT_ALREADY_KONWN
                    holder.mExchangeBtn.setText(R.string.exchange_name_card_type_3);
                    holder.mExchangeBtn.setBackgroundResource(R.drawable.button_exchanged_cornerred);
                    holder.mExchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_name_card_both_exchanged, 0, 0, 0);

                    holder.mExchangeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCancel(position);
                        }
                    });
                    break;

                // Status 4 reuses the type 2 label with its own icon, and a tap asks for an
                // exchange rather than a cancel.
                case 4:
                    //CONTACT_EXCHANGED_BY_FRIEND
                    holder.mExchangeBtn.setText(R.string.exchange_name_card_type_2);
                    holder.mExchangeBtn.setBackgroundResource(R.drawable.button_exchanged_cornerred);
                    holder.mExchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_name_card_exchanged_by_friend, 0, 0, 0);

                    holder.mExchangeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onExchange(position);
                        }
                    });
                    break;
            }
        }

        // An empty listener makes the whole row clickable, so a tap on the row is handled here and
        // does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    /**
     * Subclasses decide what exchange and cancel do; the adapter only supplies the position of the
     * row whose button was tapped.
     */
    public abstract void onExchange(int position);
    public abstract void onCancel(int position);


    /**
     * Holds the row's child views in the view tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ImageView mAvatar;
        TextView mUserName;
        TextView mExchangeBtn;
    }
}
