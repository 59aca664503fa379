/*
 * Shows a list of member types as rows, each with a name and a radio button, and keeps each row's
 * checked state in the public states map keyed by position rather than in the row views. getView
 * reuses a row's ViewHolder when the row carries a tag and writes the name. It then sets the radio
 * button from states, and any code holding the adapter can mark a row checked by putting true for
 * that position.
 */
package com.oblalor.speedgcn.view.page.manage.level;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.JPageMemberType;

import java.util.HashMap;
import java.util.List;

public class EditLevelUserAdapter extends ArrayAdapter<JPageMemberType> {
    Context context;
    SaveData saveData;
    MyApplication myApplication;
    BuddySQL buddySQL;
    private LayoutInflater mInflater;

    public EditLevelUserAdapter(Context context, List<JPageMemberType> memberTypes) {
        super(context, 0, memberTypes);
        this.context = context;
        // The context must be an Activity, because the cast throws a ClassCastException for any
        // other Context.
        this.mInflater = ((Activity) this.context).getLayoutInflater();
        saveData = new SaveData(context);
        myApplication = ((MyApplication) context.getApplicationContext());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled view is reused only if it carries a ViewHolder tag; a view with no tag is
        // ignored and a new row is inflated.
        boolean rowExists = ((convertView != null) && (convertView.getTag() != null));

        if (!rowExists) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_edit_level, null);

            holder.mLevelName = (TextView) convertView.findViewById(R.id.levelName);
            holder.rdBtn = (RadioButton) convertView.findViewById(R.id.item_radio);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final JPageMemberType memberType = getItem(position);

        holder.mLevelName.setText(memberType.memberType);

        // The check comes from states and not from the RadioButton, because a recycled row still
        // shows the previous position's check. A position with no entry is stored as false. For
        // example, showing position 3 first leaves the button unchecked and states holding
        // {3=false}.
        if (states.get(position) == null || states.get(position) == false) {
            holder.rdBtn.setChecked(false);
            states.put(position, false);
            System.out.println("select false = " + position);
        } else {
            System.out.println("select true = " + position);
            holder.rdBtn.setChecked(true);
        }


        return convertView;
    }

    private static class ViewHolder {
        TextView mLevelName;
        RadioButton rdBtn;
    }

    /**
     * Keys are adapter positions, so an entry belongs to a position and not to a member type.
     */
    public HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();

}
