/*
 * Turns a list of JPages into rows of the item_gb_pages_listing layout, with an icon, a name, a
 * fans line and a like count. The sequence string given at construction picks where each row's
 * data comes from. "TOP" uses the first media and message of the item's social feed and hides the
 * fans line. "NEW" uses the page account inside the social feed. Any other value uses the item's
 * own account fields. Rows are recycled through a ViewHolder kept in the view tag, and Glide loads
 * every image at half the screen width with rounded corners.
 */
package com.oblalor.speedgcn.view.gb.page;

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
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JPages;

import java.util.List;

public class GBPagesListingByOtherAdapter extends ArrayAdapter<JPages> {

    Context context;
    /**
     * Matched against "TOP" and "NEW" in getView; a Java switch on a null String throws
     * NullPointerException, so it must not be null.
     */
    String sequence;
    SaveData saveData;
    MyApplication getData;

    public GBPagesListingByOtherAdapter(Context context, List<JPages> uris, String sequence) {
        super(context, 0, uris);
        this.context = context;
        this.sequence = sequence;

        saveData = new SaveData(context);
        // The context must be an Activity, and its application context a MyApplication, or these
        // casts throw ClassCastException.
        mInflater = ((Activity) context).getLayoutInflater();
        getData = ((MyApplication) context.getApplicationContext());
    }

    private LayoutInflater mInflater;

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new holder is built when there is no recycled view, or when the recycled view carries
        // no tag and so was not made by this adapter.
        if ((convertView == null) || (convertView.getTag() == null)) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_gb_pages_listing, null);
            holder.mGBIcon = (ImageView) convertView.findViewById(R.id.gb_icon);
            holder.mGBName = (TextView) convertView.findViewById(R.id.gb_name);
            holder.mGBTotalFans = (TextView) convertView.findViewById(R.id.gb_total_fans);
            holder.mGBTotalLike = (TextView) convertView.findViewById(R.id.gb_total_like);

            // The icon is sized once, at creation, to a square of half the screen width. For
            // example, a 1080 px screen gives 540 x 540, and recycled rows keep that size.
            LoadResImage.resizeImageView(holder.mGBIcon, getData.getScreenW()/2, getData.getScreenW()/2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JPages uri = getItem(position);

        // Every branch sets the fans visibility and all the texts, because a recycled row may
        // still show values from a row built under another branch.
        switch (sequence) {
            case "TOP":
                holder.mGBTotalFans.setVisibility(View.GONE);

                // The image URL is Service.getImageUrl of the first media, plus "/" and half the
                // screen width, for example ".../540". The feed must have at least one media.
                Glide.with(context).load(Service.getImageUrl(uri.socialFeed.medias.get(0).mediaUrl) + "/" + getData.getScreenW()/2)
                        .placeholder(R.mipmap.place_holder_pages)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)  // cache both original & resized image
                        .transform(new GlideRoundTransform(context, 10))
                        .into(holder.mGBIcon);
                holder.mGBName.setText(uri.socialFeed.message);
                holder.mGBTotalLike.setText(String.valueOf(uri.socialFeed.likeCount));
                break;
            case "NEW":
                holder.mGBTotalFans.setVisibility(View.VISIBLE);
                Glide.with(context).load(Service.getImageUrl(uri.socialFeed.page.accountImage) + "/" + getData.getScreenW()/2)
                        .placeholder(R.mipmap.place_holder_pages)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(holder.mGBIcon);
                holder.mGBName.setText(uri.socialFeed.page.accountName);
                // The member count is formatted into the gb_total_fans string resource.
                holder.mGBTotalFans.setText(context.getString(R.string.gb_total_fans, String.valueOf(uri.socialFeed.page.memberCount)));
                holder.mGBTotalLike.setText(String.valueOf(uri.socialFeed.page.likeCount));
                break;
            default:
                holder.mGBTotalFans.setVisibility(View.VISIBLE);
                if (uri.accountImage != null) {
                    Glide.with(context).load(Service.getImageUrl(uri.accountImage) + "/" + getData.getScreenW()/2)
                            .placeholder(R.mipmap.place_holder_pages)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)  // cache both original & resized image
                            .transform(new GlideRoundTransform(context, 10))
                            .into(holder.mGBIcon);
                } else {
                    // The pending Glide request is cleared so a recycled row cannot later receive
                    // an earlier item's image, and then the placeholder is shown.
                    Glide.clear(holder.mGBIcon);
                    holder.mGBIcon.setImageResource(R.mipmap.place_holder_pages);
                }
                if (uri.accountName != null) {
                    holder.mGBName.setText(uri.accountName);
                } else {
                    // The name is emptied so a recycled row does not keep the previous item's
                    // name.
                    holder.mGBName.setText("");
                }

                holder.mGBTotalFans.setText(context.getString(R.string.gb_total_fans, String.valueOf(uri.memberCount)));
                holder.mGBTotalLike.setText(String.valueOf(uri.likeCount));
                break;
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView mGBIcon;
        TextView mGBName;
        TextView mGBTotalFans;
        TextView mGBTotalLike;
    }
}
