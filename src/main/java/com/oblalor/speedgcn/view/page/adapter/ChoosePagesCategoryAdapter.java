/*
 * Binds a list of page categories to rows that show a background image sized from the screen, a
 * name in the device language, and a tick plus a highlight overlay when the item is marked chosen.
 * Row clicks are passed by position to the subclass through onCategoryChoose. The adapter only
 * reads isChoose and never changes it, so a row's tick changes only when the list data changes and
 * the row is redrawn.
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
import com.oblalor.speedgcn.model.LoadResImage;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.view.model.ChoosePagesCategoryModel;

import java.util.List;
import java.util.Locale;

public abstract class ChoosePagesCategoryAdapter extends ArrayAdapter<ChoosePagesCategoryModel> {

    Context context;
    SaveData saveData;
    MyApplication getData;
    Locale current;
    private LayoutInflater mInflater;

    public ChoosePagesCategoryAdapter(Context context, List<ChoosePagesCategoryModel> uris) {
        super(context, 0, uris);
        this.context = context;
        saveData = new SaveData(context);
        current = context.getResources().getConfiguration().locale;
        // The context must be an Activity, because it is cast to get its layout inflater.
        mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row is reused only when it carries a holder tag. Otherwise a fresh row is
        // inflated and its views are looked up once.
        if (convertView != null && !(convertView.getTag() == null)) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_main_category, null);
            holder.mBgCategory = (ImageView) convertView.findViewById(R.id.bg_category);
            holder.mCategoryName = (TextView) convertView.findViewById(R.id.category_name);
            holder.mTick = (ImageView) convertView.findViewById(R.id.tick);
            holder.mBgChoosed = convertView.findViewById(R.id.bg_choosed);
            // Sizing happens only on inflation, since recycled rows keep their size. With a
            // 1920-pixel screen height, the image is 1920 / 3.5 = 548 pixels high after the int
            // cast.
            LoadResImage.resizeImageView(holder.mBgCategory, getData.getScreenW(), (int) (getData.getScreenH() / 3.5));
            convertView.setTag(holder);
        }
        ChoosePagesCategoryModel uri = getItem(position);
        if (uri.isChoose) {
            holder.mTick.setVisibility(View.VISIBLE);
            holder.mBgChoosed.setVisibility(View.VISIBLE);
        } else {
            holder.mTick.setVisibility(View.GONE);
            holder.mBgChoosed.setVisibility(View.GONE);
        }
        // A resId of 0 means there is no drawable, and the image view is then left as it is.
        if (uri.resId != 0) {
            holder.mBgCategory.setImageResource(uri.resId);
        }
        // Locale.equals needs both language and country to match. So only zh_CN gets the CN text
        // and only zh_TW the TW text, while other Chinese regions such as zh_HK fall back to
        // English.
        if (current.equals(Locale.SIMPLIFIED_CHINESE)) {
            holder.mCategoryName.setText(uri.pagesCategory.mainCategoryCN);
        } else if (current.equals(Locale.TRADITIONAL_CHINESE)) {
            holder.mCategoryName.setText(uri.pagesCategory.mainCategoryTW);
        } else {
            holder.mCategoryName.setText(uri.pagesCategory.mainCategoryEN);
        }

        // The listener is set on every bind so that a recycled row reports its current position,
        // not the one it was first built for.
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
        ImageView mBgCategory;
        TextView mCategoryName;
        ImageView mTick;
        View mBgChoosed;
    }
}
