/*
 * Shows JMedia items as square thumbnails, each with a default button and a delete button, and
 * highlights the item that matches the public media field. getView reuses a tagged ViewHolder, or
 * it inflates and sizes a new row. It then loads the thumbnail with Glide and wires three clicks
 * to the abstract onDefault, onDelete and onOpenVideo, which a subclass implements. getDrawable
 * serves Html img tags in the same way as the contact list does.
 */
package com.oblalor.speedgcn.view.profile.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JMedia;

import java.util.List;

public abstract class MyVideoListAdapter extends ArrayAdapter<JMedia> implements Html.ImageGetter {
    Context context;
    private LayoutInflater mInflater;
    MyApplication getData;
    SaveData saveData;
    /**
     * The item shown as the default, found by comparing its id with each row's id. Null means no
     * row is highlighted.
     */
    public JMedia media;

    public abstract void onDelete(int position);

    public abstract void onDefault(int position);

    public abstract void onOpenVideo(int position);

    class ViewHolder {
        @Bind(R.id.thumbnail)
        ImageView mThumnail;
        @Bind(R.id.default_btn)
        TextView mDefaultBtn;
        @Bind(R.id.delete_btn)
        ImageView mDeleteBtn;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public MyVideoListAdapter(Context context, List<JMedia> uris) {
        super(context, 0, uris);
        this.context = context;
        saveData = new SaveData(context);
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    public View getView(final int position, View currentView, ViewGroup parent) {
        ViewHolder holder;
        if (currentView != null && currentView.getTag() != null) {
            holder = (ViewHolder) currentView.getTag();
        } else {
            currentView = mInflater.inflate(R.layout.item_my_video_list, null);
            holder = new ViewHolder(currentView);
            // The thumbnail is made square at a third of the screen width, for example 360 by 360
            // on a screen 1080 pixels wide. This runs only for newly inflated rows.
            LoadResImage.resizeImageView(holder.mThumnail, getData.getScreenW() / 3, getData.getScreenW() / 3);
            currentView.setTag(holder);
        }
        final JMedia uri = getItem(position);

        // The image URL ends with '/' and the same third of the screen width, so on that screen it
        // ends in '/360'.
        Glide.with(context)
                .load(Service.getImageUrl(uri.mediaUrl) + "/" + (getData.getScreenW() / 3))
                .centerCrop()
                .placeholder(android.R.color.darker_gray)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.mThumnail);

        // Red marks the default item and orange marks every other item. Both branches set the
        // color, so a recycled row never keeps the previous highlight.
        if (media != null && media.id.equals(uri.id)) {
            holder.mDefaultBtn.setBackgroundColor(Color.parseColor("#ff0000"));
        } else {
            holder.mDefaultBtn.setBackgroundColor(Color.parseColor("#faae3d"));
        }
        holder.mDefaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDefault(position);
            }
        });


        holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelete(position);
            }
        });
        // A click on the row outside the two buttons opens the video. All three listeners are set
        // on each bind, so they carry the current position.
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpenVideo(position);
            }
        });


        return currentView;
    }


    /**
     * Only 'ic_verify.png' maps to a resource. It is wrapped as the single level of a
     * LevelListDrawable, with bounds set to its intrinsic size so that an Html image span has a
     * size.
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
