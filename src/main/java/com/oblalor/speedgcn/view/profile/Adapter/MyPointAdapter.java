/*
 * Shows a list of Point items, with each row giving the item's name and its point value written as
 * a gain. getView reuses the ViewHolder kept in a row's tag, or it inflates the point row layout
 * and binds a new holder. It then fills the two text views.
 */
package com.oblalor.speedgcn.view.profile.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.Profile.Point;
import com.oblalor.speedgcn.model.SaveData;

import java.util.List;

public class MyPointAdapter extends ArrayAdapter<Point> {
    Context context;
    private LayoutInflater mInflater;
    MyApplication getData;
    SaveData saveData;

    static class ViewHolder {
        @Bind(R.id.name)
        TextView mName;
        @Bind(R.id.point)
        TextView mPoint;
        @Bind(R.id.tick)
        ImageView mConfirmed;
        @Bind(R.id.orangeLayout)
        TextView mPosted;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Needs an Activity context for the cast that gets the layout inflater. The layout id 0 is not
     * used, because getView inflates its own row.
     */
    public MyPointAdapter(Context context, List<Point> uris) {
        super(context, 0, uris);
        this.context = context;
        saveData = new SaveData(context);
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    public View getView(int position, View currentView, ViewGroup parent) {
        final Point uri = getItem(position);
        ViewHolder holder;
        if (currentView != null && currentView.getTag() != null) {
            holder = (ViewHolder) currentView.getTag();
        } else {
            currentView = mInflater.inflate(R.layout.item_point, null);
            holder = new ViewHolder(currentView);
            currentView.setTag(holder);
        }

        holder.mName.setText(uri.name);
        // The value gets a '+' in front and the my_point_only string after it, so a point value of
        // 5 reads '+5' followed by that text.
        holder.mPoint.setText("+" + String.valueOf(uri.point) + context.getResources().getString(R.string.my_point_only));

        return currentView;
    }
}
