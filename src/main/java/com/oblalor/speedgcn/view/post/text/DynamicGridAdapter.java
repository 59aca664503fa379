/*
 * Shows each grid item as a square thumbnail with a cancel icon on top. Each item's toString()
 * value picks the source: values starting with "/viewImage" go through Service.getImageUrl and
 * load from the network, and any other value is loaded as a local file path. Rows reuse a
 * ViewHolder kept in the view's tag. Subclasses supply onCancel, which the cancel icon calls with
 * the row's position.
 */
package com.oblalor.speedgcn.view.post.text;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public abstract class DynamicGridAdapter extends BaseDynamicGridAdapter {
    Context context;
    SaveData saveData;
    MyApplication getData;
    private LayoutInflater mInflater;


    /**
     * The context must be an Activity, because its layout inflater is taken by casting. Its
     * application context must be a MyApplication, because screen width comes from there. Either
     * cast throws ClassCastException otherwise.
     */
    public DynamicGridAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        saveData = new SaveData(context);
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
        this.context = context;
    }



    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled view that has no holder in its tag is treated like a new one and inflated
        // again, so the cast on the else branch never sees a null tag.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_upload_image_layout, null);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.image);
            holder.mCancel = (ImageView) convertView.findViewById(R.id.cancel);
            // The image view is sized to a third of the screen width on both sides, so three fit
            // in a row; for example, 1080 px wide gives 360 by 360.
            LoadResImage.resizeImageView(holder.mImageView, getData.getScreenW() / 3, getData.getScreenW() / 3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (getItem(position).toString().startsWith("/viewImage")) {
            // The width is added as an extra path segment, using integer division; with a 1080 px
            // screen the URL ends in "/360".
            Glide.with(context)
                    .load(Service.getImageUrl(getItem(position).toString()) + "/" + getData.getScreenW() / 3)
                    .centerCrop()
                    .placeholder(android.R.color.darker_gray)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mImageView);
        } else {

            MyApplication.printLog("getItem(position).toString() = " + getItem(position).toString());
            Glide.with(context)
                    .load(new File(getItem(position).toString()))
                    .centerCrop()
                    .placeholder(R.mipmap.placeholder_user)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mImageView);
        }

        // A new listener is set on every bind, so a recycled row reports its current position, not
        // the one it was first built for.
        holder.mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel(position);
            }
        });

        return convertView;
    }

    public abstract void onCancel(int position);

    private static class ViewHolder {
        ImageView mImageView;
        ImageView mCancel;
    }
}
