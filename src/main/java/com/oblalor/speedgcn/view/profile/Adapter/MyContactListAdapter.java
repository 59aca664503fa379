/*
 * Lists contacts from BuddySQL rows, each with a round avatar, a name, a position and a name-card
 * exchange button. The button's label, background, icon and click action follow the contact's
 * friendStatus. getView reuses a row through the ViewHolder stored in its tag, fills it from
 * getItem(position) and loads the avatar with Glide. The Html.ImageGetter method getDrawable
 * supplies the inline icon for the name markup. Clicks go to the abstract onExchange and onCancel,
 * which a subclass implements and which receive the row position.
 */
package com.oblalor.speedgcn.view.profile.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.BuddyRelationShipBgView;
import com.oblalor.speedgcn.custom.ui.CircleImageView;
import com.oblalor.speedgcn.custom.ui.MaterialRippleLayout;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.db.BuddySQL;

import java.util.List;

public abstract class MyContactListAdapter extends ArrayAdapter<BuddySQL> implements Html.ImageGetter {
    Context context;
    private LayoutInflater mInflater;
    MyApplication getData;
    SaveData saveData;

    /**
     * Called with the row position when the button is clicked for a contact whose friendStatus is
     * 4 or any value other than 2 and 3.
     */
    public abstract void onExchange(int position);

    /**
     * Called with the row position when the button is clicked for a contact whose friendStatus is
     * 2 or 3.
     */
    public abstract void onCancel(int position);

    /**
     * Holds the views of one row so a recycled row need not look them up again. It is built once
     * per inflated row and kept as that row's tag.
     */
    class ViewHolder {
        @Bind(R.id.avatar)
        CircleImageView mAvatar;
        @Bind(R.id.username)
        TextView mUsername;
        @Bind(R.id.position)
        TextView mPosition;

        @Bind(R.id.exchange_btn)
        TextView mExchangeBtn;

        @Bind(R.id.ripple_layout)
        MaterialRippleLayout mRippleLayout;

        @Bind(R.id.buddy_relation_ship_view)
        BuddyRelationShipBgView mBuddyRelationShipView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The context must be an Activity, because its layout inflater is taken through a cast, and
     * its application context must be a MyApplication. The layout id passed to the superclass is 0
     * because getView inflates its own layout.
     */
    public MyContactListAdapter(Context context, List<BuddySQL> uris) {
        super(context, 0, uris);
        this.context = context;
        saveData = new SaveData(context);
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    public View getView(final int position, View currentView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row that carries a holder tag is reused as is. Otherwise a new row is
        // inflated, and the one-time setup runs only here: the avatar is sized to the app's avatar
        // size and the relationship view is hidden. This setup is therefore not repeated on reuse.
        if (currentView != null && currentView.getTag() != null) {
            holder = (ViewHolder) currentView.getTag();
        } else {
            currentView = mInflater.inflate(R.layout.item_people_may_know, null);
            holder = new ViewHolder(currentView);
            LoadResImage.resizeImageView(holder.mAvatar, getData.getAvatarSize(), getData.getAvatarSize());
            holder.mBuddyRelationShipView.setVisibility(View.GONE);
            currentView.setTag(holder);
        }
        // Every field below is set again on each bind, so a recycled row shows nothing from its
        // previous contact.
        final BuddySQL uri = getItem(position);


        // The img tag in the markup makes Html call getDrawable with 'ic_verify.png'. Any failure
        // while building the markup is logged, and the row still binds.
        try {
            Spanned html = Html.fromHtml("<p><b>" + uri.userName + "</b>" + "<br/> " +
                    "<img src = 'ic_verify.png' align=\"top\"/> </p></td>", MyContactListAdapter.this, null);

            holder.mUsername.setText(html);
        } catch (Exception e) {
            MyApplication.printLog(e.toString());
            e.printStackTrace();
        }


        holder.mUsername.setText(uri.userName);
        holder.mPosition.setText(uri.position);
        holder.mPosition.setTextColor(Color.parseColor("#fac072"));

        // The avatar URL is the user's icon URL plus '/' and the avatar size; for example, a size
        // of 120 gives '.../120'. The signature is the current time, so each bind uses a new cache
        // key and an entry cached by an earlier bind does not match.
        Glide.with(context)
                .load(Service.getUserIconAbsoluteUrl(uri.userID) + "/" + getData.getAvatarSize())
                .placeholder(R.mipmap.placeholder_user)
                .centerCrop()
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, 10))
                .into(holder.mAvatar);



        // friendStatus picks the button state. Values 2 and 3 show an exchanged style and call
        // onCancel. Value 4 shows the type_2 label with the friend icon and calls onExchange. Any
        // other value shows the exchange style and calls onExchange. The listener is replaced on
        // every bind, so a recycled row reports its current position.
        switch (uri.friendStatus) {
            case 2:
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
            case 4:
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
            default:
                holder.mExchangeBtn.setText(R.string.exchange_name_card_type_1);
                holder.mExchangeBtn.setBackgroundResource(R.drawable.button_exchange_cornerred);
                holder.mExchangeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_name_card_exchange, 0, 0, 0);
                holder.mExchangeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onExchange(position);
                    }
                });
                break;
        }
        return currentView;
    }


    /**
     * Returns a drawable for an img tag in Html markup, and only 'ic_verify.png' maps to a
     * resource. The icon is wrapped as level 0 of a LevelListDrawable, whose bounds are set to the
     * icon's intrinsic size because Html sizes the image span from those bounds.
     */
    @Override
    public Drawable getDrawable(String name) {
        int drawableRes = 0;
        if (name.equals("ic_verify.png")) {
            drawableRes = R.mipmap.ic_verify;
        }
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = context.getResources().getDrawable(drawableRes);
        d.addLevel(0, 0, empty);
        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        return d;
    }
}
