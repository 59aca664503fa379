/*
 * Binds JCompetitionVideos to grid-style rows in one of two layouts chosen by sequence. "TOP"
 * shows the feed's first media, message and feed like count with the fans line hidden. "NEW" shows
 * the page's account image and name, member count and page like count. Every bind first blanks the
 * image and texts, and rows are recycled through a ViewHolder in the view's tag.
 */
package com.oblalor.speedgcn.view.gb;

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
import com.oblalor.speedgcn.model.json.JCompetitionVideos;

import java.util.List;

public class GBPagesListingAdapter extends ArrayAdapter<JCompetitionVideos> {
    Context context;
    private LayoutInflater mInflater;
    MyApplication getData;
    SaveData saveData;
    /**
     * Fixed for the adapter's lifetime and set only by the constructor; it picks the layout for
     * all rows.
     */
    String sequence;

    public GBPagesListingAdapter(Context context, List<JCompetitionVideos> uris, String sequence) {
        super(context, 0, uris);
        this.context = context;
        this.sequence = sequence;
        saveData = new SaveData(context);
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_gb_pages_listing, null);
            holder.mGBIcon = (ImageView) convertView.findViewById(R.id.gb_icon);
            holder.mGBName = (TextView) convertView.findViewById(R.id.gb_name);
            holder.mGBTotalFans = (TextView) convertView.findViewById(R.id.gb_total_fans);
            holder.mGBTotalLike = (TextView) convertView.findViewById(R.id.gb_total_like);
            // Square at half the screen width; the same width, e.g. 540 on a 1080-pixel screen, is
            // appended to each image URL.
            LoadResImage.resizeImageView(holder.mGBIcon, getData.getScreenW() / 2, getData.getScreenW() / 2);
            convertView.setTag(holder);
        }
        JCompetitionVideos uri = getItem(position);
        // Items without a socialFeed are returned blank, so a recycled row does not keep its
        // previous content.
        Glide.clear(holder.mGBIcon);
        holder.mGBIcon.setImageResource(R.mipmap.place_holder_pages);
        holder.mGBName.setText("");
        holder.mGBTotalFans.setText("");
        holder.mGBTotalLike.setText("");
        if (uri.socialFeed != null) {
            // sequence must be non-null, because a switch on a null String throws
            // NullPointerException. Any other value leaves the row blank.
            switch (sequence) {
                // The fans line is hidden on every TOP bind, and the image comes from the feed's
                // first media, so medias must be non-empty.
                case "TOP": {
                    holder.mGBTotalFans.setVisibility(View.GONE);
                    Glide.with(context)
                            .load(Service.getImageUrl(uri.socialFeed.medias.get(0).mediaUrl) + "/" + (getData.getScreenW() / 2))
                            .placeholder(R.mipmap.place_holder_pages)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideRoundTransform(context, 10))
                            .into(holder.mGBIcon);
                    holder.mGBName.setText(uri.socialFeed.message);
                    holder.mGBTotalLike.setText(String.valueOf(uri.socialFeed.likeCount));
                    break;
                }
                // The fans line is made visible again, since the row may have been hidden by an
                // earlier bind.
                case "NEW": {
                    holder.mGBTotalFans.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(Service.getImageUrl(uri.socialFeed.page.accountImage) + "/" + (getData.getScreenW() / 2))
                            .placeholder(R.mipmap.place_holder_pages)
                            .centerCrop()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new GlideRoundTransform(context, 10))
                            .into(holder.mGBIcon);
                    holder.mGBName.setText(uri.socialFeed.page.accountName);
                    // The count is passed as a string argument to the gb_total_fans resource
                    // format.
                    holder.mGBTotalFans.setText(context.getString(R.string.gb_total_fans, String.valueOf(uri.socialFeed.page.memberCount)));
                    // The page's like count is used here, unlike TOP, which shows the feed's own
                    // likeCount.
                    holder.mGBTotalLike.setText(String.valueOf(uri.socialFeed.page.likeCount));
                    break;
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder {
        ImageView mGBIcon;
        TextView mGBName, mGBTotalFans, mGBTotalLike;
    }
}
