/*
 * Binds page categories to plain rows that show the sub-category name in the device language and a
 * tick when the item is marked chosen. Clicking a row hands its position to the subclass through
 * onCategoryChoose. The adapter itself never changes isChoose.
 */
package com.oblalor.speedgcn.view.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.view.model.ChoosePagesCategoryModel;

import java.util.List;
import java.util.Locale;

public abstract class ChooseSubCategoryAdapter extends ArrayAdapter<ChoosePagesCategoryModel> {

    Context context;
    SaveData saveData;
    MyApplication getData;
    Locale current;
    private LayoutInflater mInflater;

    public ChooseSubCategoryAdapter(Context context, List<ChoosePagesCategoryModel> uris) {
        super(context, 0, uris);
        this.context = context;
        saveData = new SaveData(context);
        // Requires an Activity context, because it is cast to reach the layout inflater.
        mInflater = ((Activity) context).getLayoutInflater();
        current = context.getResources().getConfiguration().locale;
        getData = (MyApplication) context.getApplicationContext();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only recycled rows that carry a tag are reused. Any other row is inflated afresh and
        // gets its holder attached as the tag.
        if (convertView != null && !(convertView.getTag() == null)) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_choose_sub_category, null);
            holder.mCategoryName = (TextView) convertView.findViewById(R.id.pages_name);
            holder.mTick = (ImageView) convertView.findViewById(R.id.tick);
            convertView.setTag(holder);
        }
        ChoosePagesCategoryModel uri = getItem(position);
        if (uri.isChoose) {
            holder.mTick.setVisibility(View.VISIBLE);
        } else {
            holder.mTick.setVisibility(View.GONE);
        }
        // The match is exact: zh_CN picks the CN name and zh_TW the TW name. Any other locale,
        // including zh_HK, shows the EN name.
        if (current.equals(Locale.SIMPLIFIED_CHINESE)) {
            holder.mCategoryName.setText(uri.pagesCategory.subCategoryCN);
        } else if (current.equals(Locale.TRADITIONAL_CHINESE)) {
            holder.mCategoryName.setText(uri.pagesCategory.subCategoryTW);
        } else {
            holder.mCategoryName.setText(uri.pagesCategory.subCategoryEN);
        }

        // The listener is reset on each bind so that a recycled row passes its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCategoryChoose(position);
            }
        });

        return convertView;
    }

    public abstract void onCategoryChoose(int position);

    private static class ViewHolder {
        TextView mCategoryName;
        ImageView mTick;
    }
}
