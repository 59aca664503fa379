/*
 * Shows page groups in rows, each with the group image, its name, a description formed from the
 * name, and join and reject buttons. Join, reject and a tap elsewhere on the row each call a
 * separate abstract method with the row position, which leaves the actions to the subclass. A
 * ClickableSpan subclass styles span text gray, 12 density-independent pixels high and without an
 * underline, using the display density captured in scale.
 */
package com.oblalor.speedgcn.view.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JPageGroupAcceptList;

import java.util.List;

public abstract class GroupInviteAdapter extends ArrayAdapter<JPageGroupAcceptList> {

    Context context;
    SaveData saveData;
    MyApplication getData;
    private LayoutInflater mInflater;

    public GroupInviteAdapter(Context context, List<JPageGroupAcceptList> uris) {
        super(context, 0, uris);
        this.context = context;
        saveData = new SaveData(context);
        // Requires an Activity context, because it is cast to obtain the layout inflater.
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null && !(convertView.getTag() == null)) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_pages_invite, null);
            holder.mPageImage = (ImageView) convertView.findViewById(R.id.pages_icon);
            holder.mPageName = (TextView) convertView.findViewById(R.id.pages_name);
            holder.mDescription = (TextView) convertView.findViewById(R.id.description);
            holder.mJoinPageBtn = (TextView) convertView.findViewById(R.id.join_btn);
            holder.mRejectBtn = (TextView) convertView.findViewById(R.id.reject_btn);
            // The avatar size is applied only when a row is inflated, and recycled rows keep it.
            LoadResImage.resizeImageView(holder.mPageImage, getData.getAvatarSize(), getData.getAvatarSize());
            convertView.setTag(holder);
        }

        JPageGroupAcceptList uri = getItem(position);
        // The request URL is the group image URL with the avatar size appended as a last path
        // segment, so an avatar size of 120 adds "/120". The placeholder shows until the image
        // arrives, and DiskCacheStrategy.ALL caches both the original and the resized result on
        // disk.
        Glide.with(context)
                .load(Service.getImageUrl(uri.pageGroup.groupImage) + "/" + getData.getAvatarSize())
                .placeholder(R.mipmap.placeholder_pagegroup)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mPageImage);


        holder.mPageName.setText(uri.pageGroup.groupName);
        holder.mDescription.setText(context.getString(R.string.join_pagegroup_description, uri.pageGroup.groupName));
        holder.mJoinPageBtn.setText(R.string.join_pagegroup);

        // All three listeners are set again on every bind so that a recycled row reports its
        // current position.
        holder.mJoinPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccept(position);
            }
        });

        holder.mRejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReject(position);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(position);
            }
        });
        return convertView;
    }

    public abstract void onAccept(int position);

    public abstract void onReject(int position);

    public abstract void onViewClick(int position);

    class Clickable extends ClickableSpan implements View.OnClickListener {
        public Clickable(View.OnClickListener l) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#B9B0B0"));
            // The paint takes its text size in pixels. At density 2.0, 12 * 2.0 + 0.5 gives 24.5,
            // which the cast truncates to 24 pixels, that is 12 dp rounded.
            ds.setTextSize((int) (12 * scale + 0.5f));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
        }
    }

    private static class ViewHolder {
        ImageView mPageImage;
        TextView mPageName;
        TextView mDescription;
        TextView mJoinPageBtn;
        TextView mRejectBtn;
    }

    /**
     * This is initialized while the adapter is built, after the ArrayAdapter constructor has
     * stored the context, so getContext() already returns it here.
     */
    final float scale = getContext().getResources().getDisplayMetrics().density;
    private static final float GESTURE_THRESHOLD_DIP = 12.0f;
}
