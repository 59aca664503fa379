/*
 * Shows Profile items as a list of titles and appends each item's count when the count is
 * positive. getView reuses a row's tagged ViewHolder, or it inflates the profile row layout and
 * binds a new one. It then sets the title text.
 */
package com.oblalor.speedgcn.view.profile.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.db.Profile;

import java.util.List;

public class MyStatusAdapter extends ArrayAdapter<Profile> {
    Context context;
    private LayoutInflater mInflater;
    MyApplication getData;
    SaveData saveData;

    static class ViewHolder {
        @Bind(R.id.title)
        TextView mTitle;


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * The context is cast to Activity to get its layout inflater, so any other kind of context
     * fails here. The application context must be a MyApplication.
     */
    public MyStatusAdapter(Context context, List<Profile> uris) {
        super(context, 0, uris);
        this.context = context;
        saveData = new SaveData(context);
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    public View getView(int position, View currentView, ViewGroup parent) {
        final Profile uri = getItem(position);
        ViewHolder holder;
        if (currentView != null && currentView.getTag() != null) {
            holder = (ViewHolder) currentView.getTag();
        } else {
            currentView = mInflater.inflate(R.layout.item_profile, null);
            holder = new ViewHolder(currentView);
            currentView.setTag(holder);
        }

        // A count of 3 with the title 'Photos' gives 'Photos (3)'. A count of 0 or less shows the
        // title alone.
        if (uri.getCount() > 0) {
            holder.mTitle.setText(uri.getTitleName() + " (" + String.valueOf(uri.getCount()) + ")");
        } else {
            holder.mTitle.setText(uri.getTitleName());
        }

        return currentView;
    }
}
