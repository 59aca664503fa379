/*
 * List adapter that shows stored radar business entries as rows with a name, a rounded avatar and
 * an ID. getView inflates a row layout once per recycled view, keeps its subviews in a ViewHolder
 * tag, and fills them from the entry at the given position.
 */
package com.oblalor.speedgcn.view.radar.swipecards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.GlideRoundTransform;
import com.oblalor.speedgcn.model.db.RadarBuinessSQL;

import java.util.List;

public class BusinessPopAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list, kept by reference and read on each call; getCount treats a null list as empty.
     */
    private List<RadarBuinessSQL> mCardList1;
    private String mDisplayName;

    public BusinessPopAdapter(Context context, List<RadarBuinessSQL> list) {
        this.context = context;
        mCardList1 = list;
    }

    private final int TYPE_COUNT = 2;

    private final int FIRST_TYPE = 0;
    private final int OTHERS_TYPE = 1;

    private int currentType;

    private String mUserID1;
    private String mUserID;

    @Override
    public int getCount() {
        return mCardList1 != null ? mCardList1.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCardList1.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so layout parameters declared on the row's root are not
            // kept.
            convertView = LayoutInflater.from(context).inflate(R.layout.gw_popwindow_bg, null);
            holder = new ViewHolder();
            holder.mName = (TextView) (convertView.findViewById(R.id.tv_list_item));
            holder.mHeadPortrait = (ImageView) (convertView.findViewById(R.id.people_head_portrait));
            holder.mRadarId = (TextView) (convertView.findViewById(R.id.tv_radar_id));
            holder.mSpeedGIdTag = (TextView)(convertView.findViewById(R.id.speedg_id_tag));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mName.setText(mCardList1.get(position).name);
        // Clearing first cancels any pending load for a recycled row, so an earlier entry's avatar
        // cannot land in it. The stored image URL is loaded as is.
        Glide.clear(holder.mHeadPortrait);
        Glide.with(context).load(mCardList1.get(position).imageURL)
                .placeholder(R.mipmap.placeholder_user)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(context, 10))
                .into(holder.mHeadPortrait);

        // String.valueOf gives setText text whatever the field's type; an int passed directly
        // would be read as a resource id.
        holder.mRadarId.setText(String.valueOf(mCardList1.get(position).speedGID));
        // The label comes from the speedg_id format resource with an empty argument, while the ID
        // value itself sits in mRadarId.
        holder.mSpeedGIdTag.setText(context.getString(R.string.speedg_id,""));
        return convertView;
    }

    class ViewHolder {
        TextView mName;
        ImageView mHeadPortrait;
        TextView mRadarId;
        TextView mSpeedGIdTag;

    }
}
