/*
 * Binds a list of image and video items to rows, picking one of two row layouts per item, showing
 * a selection overlay on ticked items and sizing each picture to a third of the screen width.
 * Image rows load through ImageLoadAsync on a shared thread pool. Video rows show whatever
 * thumbnail cacheBitmap already holds and start a CreateVideoThumnail task; when that task adds a
 * new entry it calls notifyDataSetChanged, so getView runs again and shows the bitmap. cacheBitmap
 * is shared between the UI thread and those tasks, and every access to it locks on the map.
 */
package com.oblalor.speedgcn.custom.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CustomGalleryAdapter extends ArrayAdapter<CustomGalleryModel> {
    private LayoutInflater mInflater;
    List<CustomGalleryModel> uris;
    Context context;
    SaveData saveData;
    /**
     * Video thumbnails keyed by file path. A null result from createVideoThumbnail is stored too,
     * so containsKey stops later tasks from retrying that path.
     */
    HashMap<String, Bitmap> cacheBitmap;
    MyApplication getData;
    /**
     * Row type of the item being bound, rewritten on each getView call; an item whose type matches
     * neither constant leaves the previous call's value in place.
     */
    int type;

    /**
     * Gives image items view type 0 and video items type 1, so the list recycles image rows only
     * into image rows and video rows only into video rows; any other model type falls back to the
     * base adapter's value.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        CustomGalleryModel uri = getItem(position);
        switch (uri.type) {
            case CustomGalleryModel.TYPE_IMAGE:
                type = 0;
                break;
            case CustomGalleryModel.TYPE_VIDEO:
                type = 1;
                break;
            default:
                type = super.getItemViewType(position);
                break;
        }
        return type;
    }

    /**
     * Must cover every value getItemViewType returns, because the list keeps one recycle pool per
     * view type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public CustomGalleryAdapter(Context context, List<CustomGalleryModel> uris) {
        super(context, 0, uris);
        this.uris = uris;
        this.context = context;
        saveData = new SaveData(context);
        // Precondition: context must be an Activity whose application object is a MyApplication,
        // or these casts throw ClassCastException.
        mInflater = ((Activity) context).getLayoutInflater();
        getData = ((MyApplication) context.getApplicationContext());
        // Capacity is sized to the item count; clear on a freshly created map changes nothing.
        cacheBitmap = new HashMap<>(uris.size());
        cacheBitmap.clear();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CustomGalleryModel uri = getItem(position);
        switch (uri.type) {
            case CustomGalleryModel.TYPE_IMAGE:
                type = 0;
                break;
            case CustomGalleryModel.TYPE_VIDEO:
                type = 1;
                break;
        }
        ViewHolder holder;

        // A recycled view without a holder tag is inflated again; a view handed back here already
        // has the right layout, because recycling is split by getItemViewType.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            switch (type) {
                case 0:
                    convertView = mInflater.inflate(R.layout.item_custom_gallery, null);
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.item_custom_gallery_video, null);
                    // Only the video layout has a duration label; in image rows mDuration stays
                    // null.
                    holder.mDuration = (TextView) convertView.findViewById(R.id.duration);
                    break;
            }

            holder.mImage = (ImageView) convertView.findViewById(R.id.image);
            holder.mSelectedLayout = (RelativeLayout) convertView.findViewById(R.id.selected_layout);
            // Example: on a 1080-pixel-wide screen each picture is sized to 360 by 360.
            LoadResImage.resizeImageView(holder.mImage, getData.getScreenW() / 3, getData.getScreenW() / 3);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        switch (type) {
            case 0:
                // Starts a new load task on every bind, including the rebinds caused by
                // notifyDataSetChanged.
                ImageLoadAsync loadAsync = new ImageLoadAsync(context, holder.mImage, getData.getScreenW() / 3);
                loadAsync.executeOnExecutor(MediaAsync.THREAD_POOL_EXECUTOR, uri.url);
                break;
            case 1:
                // execute runs these tasks one after another on AsyncTask's serial executor,
                // unlike the image branch, which uses the thread pool.
                new CreateVideoThumnail().execute(uri);
                synchronized (cacheBitmap) {
                    // Sets the cached bitmap, or null when none is cached yet, which also clears
                    // any picture left in a recycled row.
                    holder.mImage.setImageBitmap(cacheBitmap.get(uri.url));
                }
                // Example: a duration of "125000" ms gives 2 minutes and 125 - 120 = 5 seconds,
                // shown as "02:05". If the text is null or not a number, Long.valueOf throws, the
                // empty catch ignores it, and the label stays hidden because it was set to GONE
                // first.
                try {
                    holder.mDuration.setVisibility(View.GONE);
                    holder.mDuration.setText(String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(uri.duration)),
                            TimeUnit.MILLISECONDS.toSeconds(Long.valueOf(uri.duration)) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(uri.duration)))));
                    holder.mDuration.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }

                break;
        }
        // Both branches are needed because a recycled row may still show the overlay from its
        // previous item.
        if (uri.isTick)
            holder.mSelectedLayout.setVisibility(View.VISIBLE);
        else
            holder.mSelectedLayout.setVisibility(View.GONE);

        return convertView;
    }

    private static class ViewHolder {
        ImageView mImage;
        TextView mDuration;
        RelativeLayout mSelectedLayout;
    }

    /**
     * Fills cacheBitmap for one video item off the UI thread. doInBackground sets isRefreshList,
     * and onPostExecute reads it afterwards on the UI thread. The list refreshes only when a new
     * entry was added, so cached items do not cause an endless loop of getView calls and
     * refreshes.
     */
    public class CreateVideoThumnail extends AsyncTask<CustomGalleryModel, String, String> {
        boolean isRefreshList;

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            if (isRefreshList)
                notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(CustomGalleryModel... params) {
            try {
                switch (params[0].type) {
                    case CustomGalleryModel.TYPE_VIDEO:
                        // The lock is released while the thumbnail is decoded, so the slow decode
                        // never blocks the UI thread's reads of the cache.
                        boolean cached;
                        synchronized (cacheBitmap) {
                            cached = cacheBitmap.containsKey(params[0].url);
                        }
                        if (!cached) {
                            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(params[0].url, MediaStore.Video.Thumbnails.MINI_KIND);
                            synchronized (cacheBitmap) {
                                cacheBitmap.put(params[0].url, thumb);
                            }
                            isRefreshList = true;
                        } else
                            isRefreshList = false;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
