/*
 * Shows SelfProfileInfo items in a list adapter that inflates item_self_profile rows and reuses
 * recycled rows through a ViewHolder kept as the row's tag.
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
import com.oblalor.speedgcn.model.Profile.SelfProfileInfo;
import com.oblalor.speedgcn.model.SaveData;

import java.util.List;

public class SelfProfileAdapter extends ArrayAdapter<SelfProfileInfo> {

    private LayoutInflater mInflater;
    Context context;
    SaveData saveData;
    MyApplication getData;
    /**
     * Needs an Activity because rows are inflated with its layout inflater; the application
     * context is cast to MyApplication, so it must be that class.
     */
    public SelfProfileAdapter(Activity context, List<SelfProfileInfo> uris) {
        super(context, 0, uris);
        this.context = context;
        saveData = new SaveData(context);
        mInflater = context.getLayoutInflater();
        getData = ((MyApplication)context.getApplicationContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelfProfileInfo item = getItem(position);
        ViewHolder holder;
        // A recycled row with no tag is inflated again, so the else branch only ever reads a tag
        // that this method set to a ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_self_profile, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        return convertView;
    }
    static class ViewHolder {
        @Bind(R.id.title) TextView mTitle;

        /**
         * ButterKnife fills mTitle from the row's title view, and throws if that view is missing
         * from the row.
         */
        public ViewHolder(View view) {ButterKnife.bind(this, view);}
    }
}
