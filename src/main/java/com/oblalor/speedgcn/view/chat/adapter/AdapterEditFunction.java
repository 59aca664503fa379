package com.oblalor.speedgcn.view.chat.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.model.chat.ModelEditFunction;

import java.util.List;

/**
 * Grid of a chat room's functions (the R.array *_edit_function_title / *_edit_function_image
 * pairs: notification on/off, select messages, background, ...), one cell per ModelEditFunction:
 * its icon above its title. The list is kept by reference, so the caller refills it in place and
 * calls notifyDataSetChanged. Subclasses decide in onSelect what a tap on a cell does; the
 * position is the index in the title array.
 */
public abstract class AdapterEditFunction extends BaseAdapter {

    private Context context;
    private List<ModelEditFunction> functionList;

    public AdapterEditFunction(Context context, List<ModelEditFunction> functionList) {
        this.context = context;
        this.functionList = functionList;
    }

    @Override
    public int getCount() {
        return functionList.size();
    }

    @Override
    public Object getItem(int position) {
        return functionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            int padding = dp(8);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(padding, padding, padding, padding);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            holder = new ViewHolder();
            holder.icon = new ImageView(context);
            holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.addView(holder.icon, new LinearLayout.LayoutParams(dp(48), dp(48)));

            holder.title = new TextView(context);
            holder.title.setGravity(Gravity.CENTER);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.title.setMaxLines(2);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = dp(4);
            cell.addView(holder.title, titleParams);

            convertView = cell;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ModelEditFunction function = functionList.get(position);
        holder.icon.setImageDrawable(function.moreResource);
        holder.title.setText(function.moreTitle);

        // The position is captured on each bind, so a recycled cell reports the function it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelect(position);
            }
        });
        return convertView;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public abstract void onSelect(int position);

    static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
