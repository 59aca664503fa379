/*
 * Fills the rows of a user list for exchanging name cards, showing an avatar, a
 * name-and-profession label, company and position, a relationship badge and an exchange button.
 * getView reuses the ViewHolder kept as the row tag and fills it from the JUser at that position.
 * The label is built as HTML, and the adapter acts as its Html.ImageGetter to resolve the one
 * inline image the label can contain. friendStatus picks the button's text and style, and decides
 * whether a tap calls onExchange or onCancel, both left to a subclass. The context must be an
 * Activity and its application a MyApplication.
 */
package com.oblalor.speedgcn.view.discovery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.oblalor.speedgcn.model.json.JUser;

import java.util.List;

public abstract class UserNameCardListAdapter extends ArrayAdapter<JUser> implements Html.ImageGetter {

    private LayoutInflater mInflater;
    Context context;
    SaveData saveData;
    MyApplication getData;

    public UserNameCardListAdapter(Context context, List<JUser> userList) {
        super(context, 0, userList);
        this.context = context;
        saveData = new SaveData(context);
        mInflater = ((Activity) context).getLayoutInflater();

        getData=(MyApplication) context.getApplicationContext();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows without a holder tag are inflated fresh, and the avatar is resized only then, so
        // reused rows keep that size.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_people_may_know, null);
            holder = new ViewHolder(convertView);

            LoadResImage.resizeImageView(holder.mAvatar, getData.getAvatarSize(),getData.getAvatarSize());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JUser user = getItem(position);

        try {

            // user-supplied text is escaped so it cannot inject markup or image tags
            String displayName = TextUtils.htmlEncode(String.valueOf(user.displayName));
            String profession = TextUtils.htmlEncode(String.valueOf(user.professionJson));
            Spanned wordToSpan;
            // Verified users get the verify badge as an img tag between the name and the
            // profession. Html.fromHtml asks getDrawable for it, and since both user fields are
            // escaped, this fixed tag is the only one getDrawable can receive.
            if (user.isVerify){
                wordToSpan = Html.fromHtml("<p><b>" + displayName + "</b><br/>" + " "+
                        "<img src = 'ic_verify.png' align=\"top\"/>"
                        + " "+"<font color=\"#c2c1c1\">" + profession + "</font>" + "</p></td>", this, null);
            }else {
                wordToSpan = Html.fromHtml("<p><b>" + displayName + "</b><br/>" + " "
                        + "<font color=\"#c2c1c1\">" + profession + "</font>"+ "</p></td>" , this, null);
            }
            holder.mUsername.setText(wordToSpan);

        } catch (Exception e) {
            MyApplication.printLog(e.toString());
            e.printStackTrace();
        }


        // Company and position are joined with one space; a company "X" and a position "Y" give "X
        // Y".
        holder.mPosition.setText(user.companyName+" "+user.position);

        // The avatar date is the cache signature, so a changed date makes Glide fetch a new image
        // instead of the disk-cached one. The avatar size is appended to the URL as a final path
        // segment.
        Glide.with(context)
                .load(Service.getUserIconAbsoluteUrl(user.userID)+"/"+getData.getAvatarSize())
                .signature(new StringSignature(user.avatar.date))
                .placeholder(R.mipmap.placeholder_user)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, 10))
                .into(holder.mAvatar);


        // A friendType of -1 hides the badge, yet the type is still passed to the badge in every
        // case.
        holder.mBuddyRelationShipView.setVisibility(user.friendType == -1 ? View.GONE : View.VISIBLE);
        holder.mBuddyRelationShipView.setRelationType(user.friendType);

        // Statuses 2 and 3 use the exchanged style, and a tap calls onCancel. Status 4 reuses
        // status 2's text with the exchange style, and a tap calls onExchange. Any other value,
        // such as 0 or 1, falls to the default exchange button. Every case installs a fresh
        // listener so a recycled row reports this position.
        switch (user.friendStatus) {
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
                holder.mExchangeBtn.setBackgroundResource(R.drawable.button_exchange_cornerred);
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
        return convertView;
    }

    @Override
    public Drawable getDrawable(String source) {
        int resID = 0;

        if (source.equals("ic_verify.png"))
        {
            resID = R.mipmap.ic_verify;
        }

        // The icon is wrapped as the single level 0 of a LevelListDrawable. Its bounds are set to
        // the icon's intrinsic size, because an image span draws within its drawable's bounds and
        // would take no space without them.
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty =  context.getResources().getDrawable(resID);

        d.addLevel(0, 0, empty);
        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
        return d;
    }

    /**
     * Subclasses handle button taps: onExchange for status 4 and any unmatched status, onCancel
     * for statuses 2 and 3.
     */
    public abstract void onExchange(int position);
    public abstract void onCancel(int position);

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
}
