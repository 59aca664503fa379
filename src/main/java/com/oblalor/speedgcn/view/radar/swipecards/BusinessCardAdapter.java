/*
 * List adapter that turns social feed entries into business-card views for a swipe-card stack.
 * getView inflates or recycles a row, keeps its subviews in a ViewHolder, and fills them from the
 * entry at that position. Name and avatar come from the author when there is one and from the page
 * otherwise, followed by time, counters, message and a subtitle line. A more button appears for
 * video entries or entries with media. Clicking it opens the video player and reports a view to
 * the service, or opens the picture viewer with every media URL.
 */
package com.oblalor.speedgcn.view.radar.swipecards;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JSocialFeed;
import com.oblalor.speedgcn.model.json.Transporter;
import com.oblalor.speedgcn.view.socialfeed.VideoSteamingActivity;
import com.oblalor.speedgcn.view.socialfeed.ViewFeedPictureActivity;

import java.util.List;

public class BusinessCardAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list, held by reference and read again on every getView call.
     */
    private List<JSocialFeed> mCardList;

    /**
     * Application object, used here only to format post dates.
     */
    MyApplication getData;

    public BusinessCardAdapter(Context context, List<JSocialFeed> list) {
        mContext = context;
        mCardList = list;
        getData = (MyApplication) context.getApplicationContext();
        System.out.println("mCardList**********" + mCardList.size());
    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        return mCardList != null ? mCardList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;


        // Inflates only when no recycled view is passed in. A recycled view already carries its
        // ViewHolder as its tag, so the findViewById lookups run once per row view.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item, parent, false);

            holder = new ViewHolder();

            holder.mCardImageView = (ImageView) convertView
                    .findViewById(R.id.iv_business_head_portrait);
            holder.mBusinessEye = (TextView) convertView.findViewById(R.id.tv_business_eye);
            holder.mBusinessHeart = (TextView) convertView.findViewById(R.id.tv_business_heart);
            holder.mBusinessMessage = (TextView) convertView.findViewById(R.id.tv_business_message);
            holder.mBusinessDescribe = (TextView) convertView.findViewById(R.id.tv_business_describe);
            holder.mBusinessName = (TextView) convertView.findViewById(R.id.tv_business_name);
            holder.mBusinessTime = (TextView) convertView.findViewById(R.id.tv_times);
            holder.mBusinessCompany = (TextView) convertView.findViewById(R.id.tv_business_company);
            holder.mMoreBtn = (TextView) convertView.findViewById(R.id.more_btn);



            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An entry with an author shows the person's name and user icon. Otherwise the entry is
        // treated as a page post and uses the page's account name and image, so page must be
        // non-null on that path.
        if (mCardList.get(position).author != null) {
            holder.mBusinessName.setText(mCardList.get(position).author.displayName);

            // Cancels any load still pending for this recycled ImageView, so an older request
            // cannot overwrite the new avatar.
            Glide.clear(holder.mCardImageView);

            // The avatar date is the cache signature. A new date gives a new cache key and forces
            // a fresh download, while an unchanged avatar is served from cache. Corners are
            // rounded with radius 10.
            Glide.with(mContext).load(Service.getUserIconAbsoluteUrl(mCardList.get(position).author.userID))
                    .placeholder(R.mipmap.placeholder_user)
                    .centerCrop()
                    .signature(new StringSignature(mCardList.get(position).author.avatar.date))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(mContext, 10))
                    .into(holder.mCardImageView);

        } else {
            holder.mBusinessName.setText(mCardList.get(position).page.accountName);

            Glide.with(mContext)
                    .load(Service.getImageUrl(mCardList.get(position).page.accountImage))
                    .placeholder(R.mipmap.place_holder_pages)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(mContext, 10))
                    .into(holder.mCardImageView);
        }
        // The post time is formatted by the application object rather than shown raw.
        holder.mBusinessTime.setText(getData.getPostDate(mCardList.get(position).postedAt));

        holder.mBusinessEye.setText(String.valueOf(mCardList.get(position).viewCount));
        // likeCount and commentCount are converted with toString, so they must be non-null.
        holder.mBusinessHeart.setText(mCardList.get(position).likeCount.toString());
        holder.mBusinessMessage.setText(mCardList.get(position).commentCount.toString());
        holder.mBusinessDescribe.setText(mCardList.get(position).message);

        //isEmpty is a function in String class


        if (mCardList.get(position).author != null && mCardList.get(position).author.position != null && !mCardList.get(position).author.position.isEmpty()) {
            // Reached only for an author with a non-empty position, shown as profession, a dash,
            // then position. Otherwise a page falls back to its main and sub category, and with
            // neither the line is hidden.
            holder.mBusinessCompany.setText(mCardList.get(position).author.professionJson + " - " + mCardList.get(position).author.position);
            holder.mBusinessCompany.setVisibility(View.VISIBLE);
        } else if (mCardList.get(position).page != null) {
            holder.mBusinessCompany.setText(mCardList.get(position).page.selectedCategory.mainCategory + " - " + mCardList.get(position).page.selectedCategory.subCategory);
            holder.mBusinessCompany.setVisibility(View.VISIBLE);
        } else {
            holder.mBusinessCompany.setVisibility(View.GONE);
        }

        // Video entries (feedType 3) always get the button, even without media; other entries need
        // at least one media item.
        if (mCardList.get(position).feedType == 3 || (mCardList.get(position).medias != null && mCardList.get(position).medias.size() > 0))
            holder.mMoreBtn.setVisibility(View.VISIBLE);
        else
            holder.mMoreBtn.setVisibility(View.GONE);

        // A new listener is set on every bind and replaces the one from the row's previous
        // position. The final position captured here makes the click act on the entry this row now
        // shows.
        holder.mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // For video, the first media item supplies both the stream URL and the id for
                    // the view report. An empty media list throws here, and the surrounding catch
                    // absorbs it.
                    if (mCardList.get(position).feedType == 3) {
                        Intent i = new Intent(mContext, VideoSteamingActivity.class);
                        i.putExtra("videoUrl", mCardList.get(position).medias.get(0).mediaVideoUrl);
                        mContext.startActivity(i);

                        // Reported right after the player is started, whether or not playback
                        // succeeds.
                        increaseViewVideoCount(mCardList.get(position).medias.get(0).id.toString());

                    } else if (mCardList.get(position).medias != null && mCardList.get(position).medias.size() > 0) {
                        // Each media URL is passed through Service.getImageUrl in media order; for
                        // example, three media give a three-element array indexed 0 to 2.
                        String[] imageUrl = new String[mCardList.get(position).medias.size()];

                        for (int i = 0; i < mCardList.get(position).medias.size(); i++) {
                            imageUrl[i] = Service.getImageUrl(mCardList.get(position).medias.get(i).mediaUrl);
                        }

                        Intent i = new Intent(mContext, ViewFeedPictureActivity.class);
                        i.putExtra("imageUrl", imageUrl);
                        // The viewer opens at the first image and receives the like state, both
                        // counts, the row position and the entry id as a string.
                        i.putExtra("imagePosition", 0);
                        i.putExtra("isLiked", mCardList.get(position).isLiked);
                        i.putExtra("position", position);
                        i.putExtra("commentCount",mCardList.get(position).commentCount);
                        i.putExtra("id",String.valueOf(mCardList.get(position).id));
                        i.putExtra("likeCount", mCardList.get(position).likeCount);

                        mContext.startActivity(i);
                    }

                } catch (Exception e) {

                }
            }
        });

        return convertView;
    }

    /**
     * Fire-and-forget request: neither the response code nor a failure changes any state in the
     * adapter.
     */
    void increaseViewVideoCount(String id) {
        try {
            Service.goldenBellViewVideo(id, new DataHandler<Transporter>(Transporter.class) {
                @Override
                public void onSuccess(Transporter data) {
                    if (data.code == 0) {
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Holds the subviews of one inflated row so recycled views skip repeated findViewById calls.
     */
    class ViewHolder {
        ImageView mCardImageView;
        TextView mBusinessEye;
        TextView mBusinessHeart;
        TextView mBusinessMessage;
        TextView mBusinessDescribe;
        TextView mBusinessName;
        TextView mBusinessTime;
        TextView mBusinessCompany;
        TextView mMoreBtn;

    }
}
