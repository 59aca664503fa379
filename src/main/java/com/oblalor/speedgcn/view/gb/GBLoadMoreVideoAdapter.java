/*
 * Binds each JGoldenBellVideo to a row with a thumbnail, account name, title and like count. The
 * row uses socialFeed when present and falls back to jCompetitionVideo otherwise. Row views are
 * recycled through a ViewHolder kept in the view's tag. Tapping a socialFeed row stores that feed
 * on the application object and opens GBVideoCommentActivity.
 */
package com.oblalor.speedgcn.view.gb;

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
import com.oblalor.speedgcn.custom.ui.MaterialRippleLayout;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JGoldenBellVideo;

import java.util.List;

public class GBLoadMoreVideoAdapter extends ArrayAdapter<JGoldenBellVideo> {
    Context context;
    private LayoutInflater mInflater;
    MyApplication getData;
    SaveData saveData;

    /**
     * context must be an Activity because of the cast for its LayoutInflater; uris is used as the
     * adapter's backing list.
     */
    public GBLoadMoreVideoAdapter(Context context, List<JGoldenBellVideo> uris) {
        super(context, 0, uris);
        this.context = context;
        saveData = new SaveData(context);
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a tagged view is reused; anything else is inflated fresh and tagged.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_gb_load_more_video, null);
            holder.mGBIcon = (ImageView) convertView.findViewById(R.id.gb_icon);
            holder.mGBName = (TextView) convertView.findViewById(R.id.gb_name);
            holder.mGBVideoName = (TextView) convertView.findViewById(R.id.gb_video_name);
            holder.mGBTotalLike = (TextView) convertView.findViewById(R.id.gb_total_like);
            holder.mRippleLayout = (MaterialRippleLayout) convertView.findViewById(R.id.ripple_layout);
            // The thumbnail is sized once, at inflation, to a square a quarter of the screen
            // width.
            LoadResImage.resizeImageView(holder.mGBIcon, getData.getScreenW() / 4, getData.getScreenW() / 4);
            convertView.setTag(holder);
        }
        final JGoldenBellVideo uri = getItem(position);
        // socialFeed takes precedence. Its image URL is the first media's URL plus "/" and the
        // thumbnail width, e.g. ".../270" on a 1080-pixel-wide screen, so medias must hold at
        // least one entry.
        if (uri.socialFeed != null) {
            Glide.with(context)
                    .load(Service.getImageUrl(uri.socialFeed.medias.get(0).mediaUrl)
                            + "/" + (getData.getScreenW() / 4))
                    .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(context, 10))
                    .into(holder.mGBIcon);
            holder.mGBName.setText(uri.socialFeed.page.accountName);
            holder.mGBVideoName.setText(uri.socialFeed.message);
            holder.mGBTotalLike.setText(String.valueOf(uri.socialFeed.likeCount));
            // The listener is replaced on every bind, so a recycled row opens the feed of the item
            // it now shows.
            holder.mRippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        getData.socialFeed = uri.socialFeed;
                        context.startActivity(new Intent(context,GBVideoCommentActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else if (uri.jCompetitionVideo != null) {
            // Competition-video rows show a like count of 0 and get an empty click listener, which
            // replaces any earlier listener on a recycled row.
            Glide.with(context)
                    .load(Service.getImageUrl(uri.jCompetitionVideo.videoFile.mediaUrl)
                            + "/" + (getData.getScreenW() / 4))
                    .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(context, 10))
                    .into(holder.mGBIcon);
            holder.mGBName.setText(uri.jCompetitionVideo.page.accountName);
            holder.mGBVideoName.setText(uri.jCompetitionVideo.videoName);
            holder.mGBTotalLike.setText(String.valueOf(0));
            holder.mRippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder {
        ImageView mGBIcon;
        TextView mGBName, mGBVideoName, mGBTotalLike;
        MaterialRippleLayout mRippleLayout;
    }
}
