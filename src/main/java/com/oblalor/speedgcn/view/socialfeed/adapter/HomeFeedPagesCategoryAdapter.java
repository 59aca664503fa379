/*
 * Adapts CategoryItem entries to item_home_category rows that show only the item's title, reusing
 * each row's ViewHolder through the view tag. The class is abstract, so every concrete subclass
 * must implement onCategoryChoose(int).
 */
package com.oblalor.speedgcn.view.socialfeed.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.view.model.CategoryItem;

import java.util.List;
import java.util.Locale;

public abstract class HomeFeedPagesCategoryAdapter extends ArrayAdapter<CategoryItem> {

    
    Context context;
    Locale current;
    SaveData saveData;
    private LayoutInflater mInflater;
    
    MyApplication getData;

    public HomeFeedPagesCategoryAdapter(Context context, List<CategoryItem> objects) {
        super(context, 0, objects);
        this.context = context;
        this.saveData = new SaveData(context);
        // Read once at construction, so a later locale change is not reflected in this field.
        this.current = (context.getResources().getConfiguration()).locale;
        // The context must be an Activity and its application a MyApplication, otherwise these
        // casts throw.
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a tagged view is reused. An untagged convertView is discarded and a fresh row is
        // inflated.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_home_category, null);

            holder.mCategoryName = (TextView) convertView
                    .findViewById(R.id.categoryName);
            
            convertView.setTag(holder);
        }

        CategoryItem item = getItem(position);

        // Only the title is bound. Every other holder field stays as inflated.
        holder.mCategoryName.setText(item.title);

        return convertView;
    }

    private static class ViewHolder {
        ImageView mIcon;
        TextView mCategoryName;
        CheckBox checkBox;
    }
    
    /**
     * Receives the adapter position of the chosen category.
     */
    public abstract void onCategoryChoose(int position);

}
