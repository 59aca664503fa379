/*
 * Shows page member levels as groups, with each level's permissions as children taken from a map
 * keyed by the level object. A group row renders the level name and member total through HTML. A
 * child row shows the permission name and a disabled checkbox reflecting its selected flag.
 * Neither children nor checkboxes respond to taps, so the adapter only displays what it was given.
 * Both row kinds reuse convertView through a holder kept in the view tag.
 */
package com.oblalor.speedgcn.view.page.manage.level;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.json.JPageMemberPermission;
import com.oblalor.speedgcn.model.json.JPageMemberType;

import java.util.HashMap;
import java.util.List;

/**
 * Read-only overview of a page's member levels: each member type is a group (name and member
 * total), and its permissions are the children, ticked when the level holds them.
 */
public class ExpandableManageInfoAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<JPageMemberType> _listDataHeader;
    /**
     * Lookups pass entries of the header list as keys, so this map must be keyed by those same
     * level objects, or ones equal to them under JPageMemberType's equals and hashCode.
     */
    private HashMap<JPageMemberType, List<JPageMemberPermission>> _listDataChild;
    MyApplication getData;
    String pageID;

    public ExpandableManageInfoAdapter(Context context, List<JPageMemberType> listDataHeader,
                                       HashMap<JPageMemberType, List<JPageMemberPermission>> listChildData, String pageID) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.pageID = pageID;
        getData = (MyApplication) context.getApplicationContext();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // This is reached only for children counted by getChildrenCount, which returns 0 for a
        // level that has no entry in the map.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildHolder holder;
        // A view without a holder tag is inflated fresh instead of being cast.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(_context).inflate(R.layout.item_select_premissions, null);
            holder.mPremissions = (TextView) convertView.findViewById(R.id.premissions);
            holder.myCheckBox = (CheckBox) convertView.findViewById(R.id.myCheckBox);
            holder.mPremissionsInfo = (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        JPageMemberPermission permission = (JPageMemberPermission) getChild(groupPosition, childPosition);
        holder.mPremissions.setText(permission.permission);
        // The layout's description line is not used here and is hidden on every bind, including
        // for recycled rows.
        holder.mPremissionsInfo.setVisibility(View.GONE);
        // Information only: the box shows whether the level has the permission and cannot be
        // changed here.
        holder.myCheckBox.setChecked(permission.selected);
        holder.myCheckBox.setEnabled(false);
        // Disabling the box and making it unclickable means a tap cannot toggle it, so it always
        // matches permission.selected.
        holder.myCheckBox.setClickable(false);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<JPageMemberPermission> list = _listDataChild.get(_listDataHeader.get(groupPosition));
        // A level with no list in the map, such as one that holds no permissions, shows no
        // children instead of failing.
        return list == null ? 0 : list.size();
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(_context).inflate(R.layout.item_manage_list_group, null);
            holder.mGroupTitle = (TextView) convertView.findViewById(R.id.groupTitle);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        JPageMemberType memberType = (JPageMemberType) getGroup(groupPosition);
        // Same look as the level list: the name followed by the member total in grey.
        holder.mGroupTitle.setText(Html.fromHtml(TextUtils.htmlEncode(String.valueOf(memberType.memberType)) + "<font color=\"#D2D1D1\"> ( " + memberType.totalMembers + " ) </font>"));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected, which keeps the list read-only together with the disabled
        // checkboxes.
        return false;
    }

    private static class GroupHolder {
        TextView mGroupTitle;
    }

    private static class ChildHolder {
        TextView mPremissions, mPremissionsInfo;
        CheckBox myCheckBox;
    }
}
