/*
 * Builds the rows of an expandable list of recipient groups, and keeps the chosen member types in
 * the application's shared postLevelList. Group headers come from _listDataHeader in order, and
 * each header keys its own child list in _listDataChild. The position of a group decides both its
 * layout and how it is bound: positions 0 to 2 and 5 use one row layout with a count, while 3 and
 * 4 use arrow layouts. Child rows are inflated and bound only for group 4, and each carries a
 * check box. getGroupType and getGroupTypeCount keep recycled views matched to those layouts, and
 * the public states map decides which headers show a tick.
 */
package com.oblalor.speedgcn.view.socialfeed.broadcast;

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

/**
 * Every group and child is identified purely by its position, so the header list order must match
 * the positions the switches below expect.
 */
public class BroadcastCustomUserLeverAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * Group headers in display order; the index in this list is what every switch in the adapter
     * keys on.
     */
    private List<BroadcastCastomUserLevelActivity.GroupInfo> _listDataHeader;
    /**
     * Maps each header object to its children; a header with no entry here has no child list,
     * which getChildrenCount reports as 0.
     */
    private HashMap<BroadcastCastomUserLevelActivity.GroupInfo, List<JPageMemberType>> _listDataChild;
    /**
     * Holder of the row most recently created or rebound; it is reassigned on every getGroupView
     * call, so it is only meaningful within that call, and the same holds for childHolder.
     */
    private ViewHolder groupHolder;
    private ViewHolder childHolder;
    /**
     * Application object whose postLevelList holds the chosen member type IDs; that list outlives
     * this adapter, so choices survive rebuilding the list.
     */
    MyApplication getData;


    /**
     * Per group position, whether its header shows the tick; it is read on each bind and gets a
     * false entry for any position bound without a true one.
     */
    public HashMap<Integer,Boolean> states = new HashMap<>();
    String pagesId;

    public BroadcastCustomUserLeverAdapter(Context context,String pagesId,
                                           List<BroadcastCastomUserLevelActivity.GroupInfo> listDataHeader,
                                           HashMap<BroadcastCastomUserLevelActivity.GroupInfo, List<JPageMemberType>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.pagesId=pagesId;
        getData = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Positions 0 to 2 share type 0 and one layout, while 3, 4 and 5 get types 1, 2 and 3.
        // Position 5 uses the same layout file as 0 to 2 but hides totalUser, so its separate type
        // stops a view with a hidden count from being recycled into rows 0 to 2.
        switch (groupPosition) {
            case 3:
                return 1;
            case 4:
                return 2;
            case 5:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public int getGroupTypeCount() {
        // Must be greater than every value getGroupType returns, which here is 0 to 3.
        return 5;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Looks up the header's list in the map, then the child at that index; a header with no
        // mapped list makes the second get run on null and throw.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are plain positions, and these are what hasStableIds reports as stable.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any exception, such as a header without a mapped list or an out-of-range group, yields 0
        // children instead of failing the whole list.
        try {
            return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();

        } catch (Exception e) {
            return 0;
        }

    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final JPageMemberType pageMemberType = (JPageMemberType) getChild(groupPosition, childPosition);
        // Only group 4 has a child layout; the holder is stored as the view's tag so a recycled
        // row skips the findViewById lookups.
        if (convertView == null) {
            childHolder = new ViewHolder();
            switch (groupPosition) {
                case 4:
                    convertView = LayoutInflater.from(_context).inflate(R.layout.item_custom_lever_child, null);
                    childHolder.groupName = (TextView) convertView.findViewById(R.id.property_name);
                    childHolder.cCheckBox= (CheckBox) convertView.findViewById(R.id.property_box);
                    childHolder.totalUser = (TextView) convertView.findViewById(R.id.totalUser);
                    break;
            }

            convertView.setTag(childHolder);
        } else {
            childHolder = (ViewHolder) convertView.getTag();
        }

        switch (groupPosition) {
            case 4:
                childHolder.groupName.setText(pageMemberType.memberType);
                System.out.println("pageMemberType.totalMembers = " + pageMemberType.totalMembers);
                System.out.println("childHolder.totalUser = " + childHolder.totalUser);
                childHolder.totalUser.setText(_context.getString(R.string.total_user_count, pageMemberType.totalMembers));
                // The listener is replaced before setChecked below, so setting the state of a
                // recycled box does not run the listener of the member it showed before. With the
                // new listener in place, setChecked only repeats the list's own state, and the
                // contains checks make that a no-op.
                childHolder.cCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Checking adds the member type ID once and unchecking removes it; the
                        // contains checks keep the shared list free of duplicates when the same
                        // box is toggled or rebound.
                        if (b) {
                            if(!getData.postLevelList.contains(pageMemberType.memberTypeID)){
                                getData.postLevelList.add(pageMemberType.memberTypeID);
                            }
                        }else{
                            if(getData.postLevelList.contains(pageMemberType.memberTypeID)){
                                getData.postLevelList.remove(pageMemberType.memberTypeID);
                            }
                        }
                    }
                });
                System.out.println("getData.postLevelList = " + getData.postLevelList + " / " + pageMemberType.memberTypeID);
                // The box state comes from postLevelList rather than from the recycled view, so it
                // stays right after scrolling or rebuilding the adapter.
                if(getData.postLevelList.contains(pageMemberType.memberTypeID)){
                    System.out.println("set true");
                    childHolder.cCheckBox.setChecked(true);
                }else{
                    System.out.println("set false");
                    childHolder.cCheckBox.setChecked(false);
                }
                break;
        }
        return convertView;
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final BroadcastCastomUserLevelActivity.GroupInfo group = (BroadcastCastomUserLevelActivity.GroupInfo) getGroup(groupPosition);
        // A new row is inflated for the group's layout; positions sharing a view type share a
        // layout, so a recycled convertView already carries a holder with the right fields.
        if (convertView == null) {
            groupHolder = new ViewHolder();
            switch (groupPosition) {
                case 0:
                    convertView = LayoutInflater.from(this._context).inflate(R.layout.item_like_and_join, null);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.statusUser);
                    groupHolder.totalUser = (TextView) convertView.findViewById(R.id.totalUser);
                    groupHolder.checkBox = (ImageView) convertView.findViewById(R.id.property_box);
                    break;
                case 1:
                    convertView = LayoutInflater.from(this._context).inflate(R.layout.item_like_and_join, null);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.statusUser);
                    groupHolder.totalUser = (TextView) convertView.findViewById(R.id.totalUser);
                    groupHolder.checkBox = (ImageView) convertView.findViewById(R.id.property_box);
                    break;
                case 2:
                    convertView = LayoutInflater.from(this._context).inflate(R.layout.item_like_and_join, null);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.statusUser);
                    groupHolder.totalUser = (TextView) convertView.findViewById(R.id.totalUser);
                    groupHolder.checkBox = (ImageView) convertView.findViewById(R.id.property_box);
                    break;
                case 3:
                    convertView = LayoutInflater.from(this._context).inflate(R.layout.item_custom_lever_group, null);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.title);
                    groupHolder.groupArrow = (ImageView) convertView.findViewById(R.id.arrow);
                    groupHolder.checkBox = (ImageView) convertView.findViewById(R.id.property_box);
                    break;
                case 4:
                    convertView = LayoutInflater.from(this._context).inflate(R.layout.item_custom_select, null);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.title);
                    groupHolder.groupArrow = (ImageView) convertView.findViewById(R.id.arrow);
                    groupHolder.customSelect = (RelativeLayout) convertView.findViewById(R.id.customSelect);
                    groupHolder.checkBox = (ImageView) convertView.findViewById(R.id.property_box);
                    break;
                case 5:
                    convertView = LayoutInflater.from(this._context).inflate(R.layout.item_like_and_join, null);
                    groupHolder.groupName = (TextView) convertView.findViewById(R.id.statusUser);
                    groupHolder.totalUser = (TextView) convertView.findViewById(R.id.totalUser);
                    groupHolder.checkBox = (ImageView) convertView.findViewById(R.id.property_box);
                    // Position 5 hides the count once, at inflation; only rows of its own view
                    // type are recycled into it, so the hidden state carries over.
                    groupHolder.totalUser.setVisibility(View.GONE);
                    break;
            }

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (ViewHolder) convertView.getTag();
        }

        // Positions 0 to 2 show the name and the formatted total count, 3 a fixed arrow, 4 an
        // arrow that points down while expanded, and 5 the name only.
        switch (groupPosition) {
            case 0:
                groupHolder.groupName.setText(group.groupName);
                groupHolder.totalUser.setText(this._context.getString(R.string.total_user_count, group.totalCount));
                break;
            case 1:
                groupHolder.groupName.setText(group.groupName);
                groupHolder.totalUser.setText(this._context.getString(R.string.total_user_count, group.totalCount));
                break;
            case 2:
                groupHolder.groupName.setText(group.groupName);
                groupHolder.totalUser.setText(this._context.getString(R.string.total_user_count, group.totalCount));
                break;
            case 3:
                groupHolder.groupName.setText(group.groupName);
                groupHolder.groupArrow.setImageResource(R.mipmap.ic_arrow);
                break;
            case 4:
                groupHolder.groupName.setText(group.groupName);
                if (isExpanded) {
                    groupHolder.groupArrow.setImageResource(R.mipmap.ic_arrow_down);
                } else {
                    groupHolder.groupArrow.setImageResource(R.mipmap.ic_arrow);
                }
                break;
            case 5:
                groupHolder.groupName.setText(group.groupName);
                break;
            default:
                System.out.println("groupPosition = " + groupPosition);
                break;
        }

        // A position without a true entry in states is stored as false and its tick hidden with
        // INVISIBLE, which keeps the space the icon takes so rows stay aligned.
        if (null != states.get(groupPosition) && states.get(groupPosition)) {
            groupHolder.checkBox.setVisibility(View.VISIBLE);
            groupHolder.checkBox.setImageResource(R.mipmap.ic_add_contact_tick);
        } else {

            states.put(groupPosition, false);
            groupHolder.checkBox.setVisibility(View.INVISIBLE);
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
     * Maps 0, 1 and 2 to themselves and every other position to 3, a different split from
     * getGroupType.
     */
    public int getItemViewType(int groupPosition) {
        int p = groupPosition;
        if (p == 0) {
            return 0;
        } else if (p == 1) {
            return 1;
        } else if (p == 2) {
            return 2;
        }
        else {
            return 3;
        }


    }

    /**
     * One holder type serves every layout; fields a layout lacks stay null, for example totalUser
     * for positions 3 and 4.
     */
    class ViewHolder {
        TextView groupName;
        TextView totalUser;
        ImageView groupArrow;
        ImageView checkBox;
        RelativeLayout customSelect;
        CheckBox cCheckBox;

    }
}
