/*
 * Backs the permission list, drawing each permission's name and description next to a checkbox
 * whose tick comes from the permissionId list of ID strings. That list is the selection state the
 * owning screen reads and also toggles; checkbox clicks here toggle it directly.
 */
package com.oblalor.speedgcn.view.page.manage.level;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.db.BuddySQL;
import com.oblalor.speedgcn.model.json.JPageMemberBasicPermission;

import java.util.ArrayList;
import java.util.List;

public class CreateLevelAdapter extends ArrayAdapter<JPageMemberBasicPermission> {
	private LayoutInflater mInflater;
	MyApplication getData;
	BuddySQL buddySQL;
	Context context;
	/**
	 * Holds permissionID values as strings; toggling with contains, remove and add keeps each ID
	 * in the list at most once.
	 */
	ArrayList<String> permissionId = new ArrayList<String>();
	private static class ViewHolder {
		TextView mPremissions,mPremissionsInfo;
		CheckBox myCheckBox;

	}

	SaveData saveData;


	public CreateLevelAdapter(Context context,List<JPageMemberBasicPermission> permission) {
			// Resource 0 is passed because getView inflates its own row layout.
			super(context, 0, permission);
			mInflater = ((Activity) context).getLayoutInflater();

				saveData = new SaveData(context);
				getData = (MyApplication) context.getApplicationContext();

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view with no holder tag is treated as new and inflated again.
		if (convertView == null || convertView.getTag() == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_select_premissions, null);
			holder.mPremissions = ((TextView) convertView.findViewById(R.id.premissions));
		
			holder.myCheckBox = (CheckBox) convertView.findViewById(R.id.myCheckBox);
			holder.mPremissionsInfo = ((TextView) convertView.findViewById(R.id.description));

			convertView.setTag(holder);
		} else {
			holder = (CreateLevelAdapter.ViewHolder) convertView.getTag();
		}

		final JPageMemberBasicPermission permission = getItem(position);
		holder.mPremissions.setText(permission.permission);
		holder.mPremissionsInfo.setText(permission.permissionInfo);

		// The listener is reattached on every bind because a recycled row may now show a different
		// permission; the item it toggles is the final one captured for this position.
		holder.myCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(permissionId.contains(permission.permissionID.toString()))
					permissionId.remove(permission.permissionID.toString());
				else
					permissionId.add(permission.permissionID.toString());
			}
		});
		// setChecked runs after the listener is set, but only a user click fires an
		// OnClickListener, so this redraw does not toggle the list.
		if(permissionId.contains(permission.permissionID.toString()))
			holder.myCheckBox.setChecked(true);
		else
			holder.myCheckBox.setChecked(false);

		return convertView;
	}
}
