/*
 * Feeds an ExpandableListView from a list of ReportHeaderModel groups, each holding a list of
 * ReportChildModel children. A header of type 1 is drawn as a data row with a name, a value and a
 * hidden percentage, and its child draws a bar chart from the child's BarData. Any other header
 * type is drawn as a title row, and its child's chart is cleared. The list passed to the
 * constructor is kept by reference, so the caller edits that list and then calls
 * notifyDataSetChanged. Clicks on data rows are passed to the abstract onGroupClick, which each
 * subclass supplies.
 */
package com.oblalor.speedgcn.view.report;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;

import java.util.ArrayList;

public abstract class ReportAdapter extends BaseExpandableListAdapter {

    /**
     * Must be an Activity, because the constructor casts it to get its LayoutInflater.
     */
    private Context context;
    /**
     * This is the caller's own list object. Groups and children are read from it on every call and
     * are never copied.
     */
    private ArrayList<ReportHeaderModel> headerList;
    private LayoutInflater mInflater;
    MyApplication getData;
    /**
     * Scratch view type, overwritten at the start of each getChildView and getGroupView call, so
     * no state carries from one call to the next.
     */
    int type;
    /**
     * Loaded once in the constructor and applied to chart values and axis labels.
     */
    private Typeface mTf;

    /**
     * Maps header type 1 to view type 1 and every other header type to 0. The result must stay
     * below getGroupTypeCount. The list only hands back a recycled convertView built for the same
     * view type, which is what lets getGroupView rely on the holder's fields.
     */
    @Override
    public int getGroupType(int groupPosition) {
        ReportHeaderModel headerInfo = (ReportHeaderModel) getGroup(groupPosition);
        int type = 0;
        switch (headerInfo.getType()) {
            case 1:
                type = 1;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }

    /**
     * Two group layouts: title rows (0) and data rows (1).
     */
    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    /**
     * Keeps the default single child type, so every child row uses the same chart layout whatever
     * its header's type.
     */
    @Override
    public int getChildTypeCount() {
        return super.getChildTypeCount();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return super.getChildType(groupPosition, childPosition);
    }

    /**
     * Throws ClassCastException if the context is not an Activity or if its application is not a
     * MyApplication. The font file must be present in the app's assets.
     */
    public ReportAdapter(Context context, ArrayList<ReportHeaderModel> headerList) {
        this.context = context;
        this.headerList = headerList;
        this.mInflater = ((Activity) context).getLayoutInflater();
        getData = (MyApplication) context.getApplicationContext();
        mTf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Positions come from the list view. An out-of-range position makes the list throw
        // IndexOutOfBoundsException.
        ArrayList<ReportChildModel> childList = headerList.get(groupPosition).getChildModelList();
        return childList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Ids are plain positions, so an item's id changes when items are inserted or removed
        // ahead of it.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ReportChildModel childInfo = (ReportChildModel) getChild(groupPosition, childPosition);
        ReportHeaderModel headerInfo = (ReportHeaderModel) getGroup(groupPosition);

        ViewHolder holder;
        // The type is taken from getGroupType and then again from the header directly; both yield
        // 1 only for header type 1.
        type = getGroupType(groupPosition);

        switch (headerInfo.getType()) {
            case 1:
                type = 1;
                break;
            default:
                type = 0;
                break;
        }

        // A recycled view is reused only when it carries a ViewHolder tag; otherwise a fresh child
        // layout is inflated. Inflating with a null parent means the layout root's own layout
        // params are not applied.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_report_child, null);
            holder.mChart = (BarChart) convertView.findViewById(R.id.chart);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only data headers get their chart set up. Children of title headers get an empty chart.
        switch (type) {
            case 1:
                // Styling is redone on every bind because a recycled chart may have been cleared
                // by a title row's child or may hold another header's data.
                childInfo.getBarData().setValueTypeface(mTf);
                holder.mChart.setDescription("");
                holder.mChart.setDrawGridBackground(false);
                childInfo.getBarData().setValueTextColor(Color.WHITE);

                XAxis xAxis = holder.mChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setTypeface(mTf);
                xAxis.setDrawGridLines(false);

                YAxis leftAxis = holder.mChart.getAxisLeft();
                leftAxis.setTypeface(mTf);
                // Asks for about five labels without forcing exactly five. setSpaceTop(15f) leaves
                // 15 percent headroom above the tallest bar.
                leftAxis.setLabelCount(5, false);
                leftAxis.setSpaceTop(15f);

                YAxis rightAxis = holder.mChart.getAxisRight();
                rightAxis.setTypeface(mTf);
                rightAxis.setLabelCount(5, false);
                rightAxis.setSpaceTop(15f);
                // All zoom and scale gestures are turned off so the chart stays fixed inside the
                // scrolling list.
                holder.mChart.setPinchZoom(false);
                holder.mChart.setDoubleTapToZoomEnabled (false);
                holder.mChart.setScaleXEnabled(false);
                holder.mChart.setScaleYEnabled(false);
                holder.mChart.setData(childInfo.getBarData());
                // The 700 ms rise replays each time the row is bound, including when it scrolls
                // back into view.
                holder.mChart.animateY(700);
                break;
            default:
                holder.mChart.clear();
                break;
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Reads the size live from the header's child list; an empty list gives a group with no
        // children.
        ArrayList<ReportChildModel> productList = headerList.get(groupPosition).getChildModelList();
        return productList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headerList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return headerList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        ReportHeaderModel headerInfo = (ReportHeaderModel) getGroup(groupPosition);
        GroupViewHolder holder;
        type = getGroupType(groupPosition);

        switch (headerInfo.getType()) {
            case 1:
                type = 1;
                break;
            default:
                type = 0;
                break;
        }

        // A tagged convertView is reused as it is. Because getGroupType separates the two layouts,
        // a reused data row always has mValue and mPercentageCount filled in.
        if (convertView == null || convertView.getTag() == null) {
            holder = new GroupViewHolder();
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (type) {
                case 1:
                    convertView = inf.inflate(R.layout.item_report_group_type_data, null);
                    holder.mDisplayName = (TextView) convertView.findViewById(R.id.displayname);
                    holder.mValue = (TextView) convertView.findViewById(R.id.value);
                    holder.mPercentageCount = (TextView) convertView.findViewById(R.id.percentage_count);
                    // The percentage text is still set on each bind, but the view stays hidden.
                    holder.mPercentageCount.setVisibility(View.GONE);
                    break;
                default:
                    convertView = inf.inflate(R.layout.item_report_group_type_title, null);
                    holder.mDisplayName = (TextView) convertView.findViewById(R.id.displayname);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        switch (type) {
            case 1:
                holder.mDisplayName.setText(headerInfo.getDisplayName());
                holder.mValue.setText(headerInfo.getValue());
                holder.mPercentageCount.setText(headerInfo.getPercentageCount());
                // A new listener is attached on every bind so that it captures this call's
                // groupPosition instead of the position the recycled row was first built for.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onGroupClick(groupPosition);
                    }
                });
                break;
            default:
                holder.mDisplayName.setText(headerInfo.getDisplayName());
                // Title rows never forward clicks to onGroupClick.
                convertView.setOnClickListener(null);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * mValue and mPercentageCount stay null in holders built for title rows.
     */
    private static class GroupViewHolder {
        TextView mDisplayName;
        TextView mValue;
        TextView mPercentageCount;
    }

    private static class ViewHolder {
        BarChart mChart;
    }

    /**
     * Called with the clicked data row's group position.
     */
    public abstract void onGroupClick(int groupPosition);
}
