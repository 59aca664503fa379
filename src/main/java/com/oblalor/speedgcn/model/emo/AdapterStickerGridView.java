/*
 * Shows stickers as a grid of images named by a list of mipmap resource names, and reports the
 * tapped name to a subclass through selectIcon. getView resolves each name to a resource id each
 * time a cell is bound and loads it through Glide. It reuses cells through a ViewHolder stored as
 * the view tag.
 */
package com.oblalor.speedgcn.model.emo;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;

import java.util.List;
import java.util.Map;

public abstract class AdapterStickerGridView extends ArrayAdapter<String> {

    Activity context;
    List<String> list;
    Map<String, Integer> map;
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    private static Drawable sBackground;
    private LayoutInflater mInflater;
    View v;
    /**
     * Holds the holder of the cell most recently bound; getView reassigns it on every call.
     */
    ViewHolder holder = null;
    MyApplication getData;

    public AdapterStickerGridView(Activity context, List<String> list) {
        super(context, 0);
        this.context = context;
        this.list = list;
        mInflater = context.getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
        System.out.println("getData.getScreenW() = " + getData.getScreenW());
        System.out.println("getData.getScreenW() = " + getData.getScreenH());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        v = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_sticker, null);
            holder.emoIcon = (ImageView) convertView.findViewById(R.id.emo_icon);

            // The icon is sized with one fifth and one third of the screen width, e.g. 216 and 360
            // px on a 1080 px wide screen.
            LoadResImage.resizeImageView(holder.emoIcon, getData.getScreenW() / 5, getData.getScreenW() / 3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String data = list.get(position);
        // getIdentifier returns 0 when no mipmap has this name.
        int resID = context.getResources().getIdentifier(data, "mipmap", context.getPackageName());
        Glide.with(context).load(resID).placeholder(android.R.color.transparent).crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.emoIcon);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The name, not the resolved id, is passed on, matching how stickers are listed in
                // the string arrays.
                selectIcon(data);

            }
        });


        return convertView;
    }

    public final class ViewHolder {
        ImageView emoIcon;
    }

    public abstract void selectIcon(String resourceName);
}
