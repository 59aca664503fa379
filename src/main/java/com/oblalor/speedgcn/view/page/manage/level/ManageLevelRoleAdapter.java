/*
 * Shows each member type as one title row that pairs the type's name with its member count.
 * getView reuses a row's ViewHolder when the row carries a tag and builds the title as styled HTML
 * text.
 */
package com.oblalor.speedgcn.view.page.manage.level;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.json.JPageMemberType;

import java.util.HashMap;
import java.util.List;

public class ManageLevelRoleAdapter extends ArrayAdapter<JPageMemberType> {
    Context context;
    SaveData saveData;
    MyApplication myApplication;
    private LayoutInflater mInflater;

    public ManageLevelRoleAdapter(Context context, List<JPageMemberType> jPageMemberTypeList) {
        super(context, 0, jPageMemberTypeList);
        this.context = context;
        // The context must be an Activity, because the cast throws a ClassCastException for any
        // other Context.
        this.mInflater = ((Activity) this.context).getLayoutInflater();
        saveData = new SaveData(context);
        myApplication = ((MyApplication) context.getApplicationContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only if it carries a ViewHolder tag; a view with no tag is
        // ignored and a new row is inflated.
        boolean rowExists = ((convertView != null) && (convertView.getTag() != null));

        if (!rowExists) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_manage_list_group, null);

            holder.mGroupTitle = (TextView) convertView.findViewById(R.id.groupTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // String.valueOf turns a null memberType name into the text "null" instead of throwing.
        JPageMemberType memberType = getItem(position);

        // Html.fromHtml draws the count in grey. For example, "Admin" with 3 members shows "Admin
        // ( 3 )" with " ( 3 ) " in grey. The member type name is HTML-escaped first, so any markup
        // in it shows as plain text.
        holder.mGroupTitle.setText(Html.fromHtml(TextUtils.htmlEncode(String.valueOf(memberType.memberType)) + "<font color=\"#D2D1D1\"> ( " + memberType.totalMembers + " ) </font>"));

        return convertView;
    }

    public HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();

    private static class ViewHolder {
        TextView mGroupTitle;
    }
}
