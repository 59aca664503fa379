/*
 * Supplies views for the five audience groups built by CustomUserLevelPostActivity, choosing and
 * filling each group's layout by its fixed position. Only group 4 has children, one row per member
 * type. Each child's checkbox adds or removes that type's memberTypeID in the shared
 * getData.postLevelList, and the checkbox is redrawn from that list. The public states map says
 * which group shows the tick image: the activity writes it on click, and getGroupView reads it and
 * stores false for groups without an entry.
 */
package com.oblalor.speedgcn.view.post.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.json.JPageMemberType;

import java.util.HashMap;
import java.util.List;

public class CustomUserLeverPostAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<CustomUserLevelPostActivity.GroupInfo> _listDataHeader;
    private HashMap<CustomUserLevelPostActivity.GroupInfo, List<JPageMemberType>> _listDataChild;
    /**
     * The holders are kept in fields and overwritten on each view call. They only carry a value
     * between the inflate step and the bind step of a single call.
     */
    private ViewHolder groupHolder, childHolder;

    /**
     * The group view types split the positions by layout, so recycling only hands a group a view
     * built with its own layout.
     */
    @Override
    public int getGroupTypeCount() {
        return 4;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Groups 0 to 2 share the like-and-join layout and type 0. Group 3 uses type 1 and group 4
        // uses type 2.
        switch (groupPosition) {
            case 3: return 1;
            case 4: return 2;
            default: return 0;
        }
    }

    public HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
    MyApplication getData;
    String pagesId;

    public CustomUserLeverPostAdapter(Context context, String pagesId, List<CustomUserLevelPostActivity.GroupInfo> listDataHeader,
                                      HashMap<CustomUserLevelPostActivity.GroupInfo, List<JPageMemberType>> listChildData
    ) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.pagesId = pagesId;
        getData = (MyApplication) context.getApplicationContext();

    }

    @Override
    public Object getChild(int groupPosititon, int childPosititon) {
        // Looks up the child list by the group's GroupInfo object; only group 4 has one.
        return this._listDataChild.get(this._listDataHeader.get(groupPosititon))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are plain positions. With hasStableIds returning true, the list treats these
        // positions as stable.
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final JPageMemberType properties = (JPageMemberType) getChild(groupPosition, childPosition);
        if (convertView == null) {
            childHolder = new ViewHolder();
            // A child row is inflated only for group 4, the only group with children; the other
            // cases do nothing.
            switch (groupPosition) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    convertView = LayoutInflater.from(_context)
                            .inflate(R.layout.item_custom_lever_child, null);
                    childHolder.groupName = (TextView) convertView.findViewById(R.id.property_name);
                    childHolder.cCheckBox = (CheckBox) convertView.findViewById(R.id.property_box);
                    childHolder.totalUser = (TextView) convertView.findViewById(R.id.totalUser);
                    break;
                case 5:
                    break;
            }
            // Tagging the holder lets a recycled row skip the view lookups.
            convertView.setTag(childHolder);
        } else {
            childHolder = (ViewHolder) convertView.getTag();
        }
        switch (groupPosition) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                childHolder.groupName.setText(properties.memberType);
                childHolder.totalUser.setText(_context.getString(R.string.total_user_count, properties.totalMembers));
                // The listener is set before the state below, so setChecked reaches it. Because
                // that state comes from postLevelList, the add or remove it triggers finds the
                // list already in that state and changes nothing.
                childHolder.cCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // The contains check keeps each memberTypeID in postLevelList at most
                            // once.
                            if (!getData.postLevelList.contains(properties.memberTypeID)) {
                                getData.postLevelList.add(properties.memberTypeID);
                            }
                        } else {
                            if (getData.postLevelList.contains(properties.memberTypeID)) {
                                getData.postLevelList.remove(properties.memberTypeID);
                            }
                        }

                    }
                });
                System.out.println("getData.postLevelList = " + getData.postLevelList + " / " + properties.memberTypeID);
                // The checked state is rebuilt from postLevelList on every bind, so a recycled row
                // shows its own level's choice.
                if (getData.postLevelList.contains(properties.memberTypeID)) {
                    System.out.println("set true");
                    childHolder.cCheckBox.setChecked(true);
                } else {
                    System.out.println("set false");
                    childHolder.cCheckBox.setChecked(false);
                }
                break;
            case 5:
                break;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For a group with no child list, get returns null and size throws. The catch leaves the
        // count at 0, so groups 0 to 3 show no children.
        int totalProperties = 0;
        try {
            totalProperties = _listDataChild.get(_listDataHeader.get(groupPosition))
                    .size();
        } catch (Exception e) {
        }
        return totalProperties;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        final CustomUserLevelPostActivity.GroupInfo group = (CustomUserLevelPostActivity.GroupInfo) getGroup(groupPosition);
        if (convertView == null) {
            groupHolder = new ViewHolder();
            // Layouts are chosen by position: groups 0 to 2 show a name and member count, group 3
            // a title, arrow and custom-select area, and group 4 a title and arrow. Every layout
            // has the tick image.
            switch (groupPosition) {
                case 0:
                    convertView = LayoutInflater.from(_context).inflate(R.layout.item_like_and_join, null);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.statusUser);
                    groupHolder.totalUser = (TextView) convertView.findViewById(R.id.totalUser);
                    groupHolder.checkBox = (ImageView) convertView.findViewById(R.id.property_box);
                    break;
                case 1:
                    convertView = LayoutInflater.from(_context).inflate(R.layout.item_like_and_join, null);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.statusUser);
                    groupHolder.totalUser = (TextView) convertView.findViewById(R.id.totalUser);
                    groupHolder.checkBox = (ImageView) convertView.findViewById(R.id.property_box);
                    break;
                case 2:
                    convertView = LayoutInflater.from(_context).inflate(R.layout.item_like_and_join, null);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.statusUser);
                    groupHolder.totalUser = (TextView) convertView.findViewById(R.id.totalUser);
                    groupHolder.checkBox = (ImageView) convertView.findViewById(R.id.property_box);
                    break;
                case 3:
                    convertView = LayoutInflater.from(_context).inflate(R.layout.item_custom_select, null);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.title);
                    groupHolder.groupArrow = (ImageView) convertView.findViewById(R.id.arrow);
                    groupHolder.customSelect = (RelativeLayout) convertView.findViewById(R.id.customSelect);
                    groupHolder.checkBox = (ImageView) convertView.findViewById(R.id.property_box);
                    break;
                case 4:
                    convertView = LayoutInflater.from(_context).inflate(R.layout.item_custom_lever_group, null);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.title);
                    groupHolder.groupArrow = (ImageView) convertView.findViewById(R.id.arrow);
                    groupHolder.checkBox = (ImageView) convertView.findViewById(R.id.property_box);
                    break;
            }
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (ViewHolder) convertView.getTag();
        }

        switch (groupPosition) {
            case 0:
                groupHolder.groupName.setText(group.groupName);
                // The group's totalCount is passed as the argument of the total_user_count format
                // string, so a count of 25 is what the string displays.
                groupHolder.totalUser.setText(_context.getString(R.string.total_user_count, group.totalCount));
                break;
            case 1:
                groupHolder.groupName.setText(group.groupName);
                groupHolder.totalUser.setText(_context.getString(R.string.total_user_count, group.totalCount));
                break;
            case 2:
                groupHolder.groupName.setText(group.groupName);
                groupHolder.totalUser.setText(_context.getString(R.string.total_user_count, group.totalCount));
                break;
            case 3:
                groupHolder.groupName.setText(group.groupName);
                // The custom-select group has no children, so its arrow always shows the same
                // image.
                groupHolder.groupArrow.setImageResource(R.mipmap.ic_arrow);
                break;
            case 4:
                groupHolder.groupName.setText(group.groupName);
                // The level group's arrow points down while the group is expanded and uses the
                // plain arrow otherwise.
                if (isExpanded) {
                    groupHolder.groupArrow.setImageResource(R.mipmap.ic_arrow_down);
                } else {
                    groupHolder.groupArrow.setImageResource(R.mipmap.ic_arrow);
                }
                break;
            default:
                System.out.println("groupPosition = " + groupPosition);
        }

        // A missing or false entry hides the tick and stores false. This gives every drawn group a
        // key, which the activity's reset loop then visits.
        if ((states.get(groupPosition) != null) && states.get(groupPosition) == true) {
            groupHolder.checkBox.setVisibility(View.VISIBLE);
            groupHolder.checkBox.setImageResource(R.mipmap.ic_add_contact_tick);
        } else {
            states.put(groupPosition, false);
            // INVISIBLE keeps the tick's space, so the row layout does not shift when the tick
            // appears.
            groupHolder.checkBox.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Maps positions 0, 1 and 2 to themselves and every other position to 3.
     */
    public int getItemViewType(int pos)
    {
        switch (pos)
        {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            default: return 3;
        }
    }

    /**
     * One holder type serves all layouts, and each layout fills only the fields it has. Groups 0
     * to 2 use groupName, totalUser and checkBox; groups 3 and 4 add groupArrow, and group 3 also
     * customSelect. Child rows use groupName, totalUser and cCheckBox.
     */
    class ViewHolder {
        TextView groupName, totalUser;
        ImageView checkBox;
        ImageView groupArrow;
        CheckBox cCheckBox;
        RelativeLayout customSelect;
    }
}
