/*
 * Shows the emoticon set as a grid of square icons and reports a tapped icon to a subclass. Each
 * cell loads its drawable through Glide from the resource named after the comma in the matching
 * emoArray entry. A tap passes the text before that comma to selectIcon. The constructor builds
 * and initialises its own EmoticonEngine. The caller must supply a list at least as long as
 * emoArray, because getCount follows the list while getView indexes the array.
 */
package com.oblalor.speedgcn.model.emo;

import android.app.Activity;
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

public abstract class AdapterEmoGridView extends ArrayAdapter<List<Map<String, Integer>>> {

    Activity context;
    List<Map<String, Integer>> list;
    Map<String, Integer> map;
    String[] emoArray;
    private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    private LayoutInflater mInflater;
    View v;
    public EmoticonEngine emoEngine;
    MyApplication getData;

    public AdapterEmoGridView(Activity context, List<Map<String, Integer>> list, String[] emoArray,
                               int position) {
        // The layout id 0 is never inflated, since getView builds every cell itself; the item
        // count comes only from the overridden getCount.
        super(context, 0);
        this.context = context;
        this.list = list;
        this.emoArray = emoArray;
        mInflater = context.getLayoutInflater();
        emoEngine = new EmoticonEngine(context);
        emoEngine.emoInit();
        getData = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        v = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_emo, null);
            holder.emoIcon = (ImageView) convertView.findViewById(R.id.emo_icon);

            // New cells get a square icon one tenth of the screen width, e.g. a 1080 px wide
            // screen gives 108 px, sized for the 7-column grid.
            LoadResImage.resizeImageView(holder.emoIcon, getData.getScreenW() / 10, getData.getScreenW() / 10);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        map = list.get(position);

        // Recycled cells reach this point too, so the image and the click listener are set again
        // for the current position on every call.
        Glide.with(context).load(emoEngine.getResId(emoEngine.getPartOfString(emoArray[position]))).centerCrop().placeholder(android.R.color.transparent).crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.emoIcon);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectIcon(emoEngine.getEmoStr(emoArray[position]));
            }
        });
        return convertView;
    }

    public final class ViewHolder {
        ImageView emoIcon, deleteBtn;
    }

    public abstract void selectIcon(String pathImg);

    public abstract void deleteText();

}
