/*
 * Lets the user tick contact labels from a resource list and passes the codes of the ticked labels
 * to EditPagesAboutActivity. Rows come from two parallel string arrays, and tapping either a row
 * or its radio button toggles that row's tick. OK clears and refills the static labelArray, then
 * broadcasts ACTION_ADDED_NEW_LABEL; cancel closes without changing it.
 */
package com.oblalor.speedgcn.view.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class DialogAddMoreContact extends MyActivity implements
    View.OnClickListener {

  ListView mListView;
  TextView mOkBtn, mCancelBtn;

  SampleAdapter adapter;
  /**
   * Parallel arrays: index i of the code array belongs to label i, and the loop uses the label
   * array's length, so the code array must be at least as long.
   */
  String[] contactArray, contactLabelCodeArray;
  ListData data;
  List<ListData> mDataList = new ArrayList<ListData>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The window feature must be requested before the content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    setContentView(R.layout.dialog_add_more_contact);
    // Full width, content height and a transparent background make this activity look like a
    // dialog.
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                          ViewGroup.LayoutParams.WRAP_CONTENT);
    mListView = (ListView) findViewById(R.id.listview);
    mOkBtn = (TextView) findViewById(R.id.ok_btn);
    mCancelBtn = (TextView) findViewById(R.id.cancel_btn);

    getData.setUpNoInternetDialog();
    contactArray = getResources().getStringArray(R.array.contact_label_array);
    contactLabelCodeArray = getResources().getStringArray(
        R.array.contact_label_array_code);

    // Every row starts unticked on each open, whatever labelArray already holds.
    for (int i = 0; i < contactArray.length; i++) {
      data = new ListData(contactArray[i], contactLabelCodeArray[i], false);
      mDataList.add(data);
    }

    mOkBtn.setOnClickListener(this);
    mCancelBtn.setOnClickListener(this);

    adapter = new SampleAdapter();
    mListView.setAdapter(adapter);
  }

  private class SampleAdapter extends BaseAdapter {

    public int getCount() {
      return mDataList.size();
    }

    public ListData getItem(int position) {
      return mDataList.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = View.inflate(DialogAddMoreContact.this,
            R.layout.item_add_contact, null);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      final ListData item = getItem(position);
      holder.textView.setText(item.data);
      holder.textView.setSelected(true);
      // The checked state is set on every bind, so a recycled row never keeps the previous row's
      // state.
      holder.mRadioBtn.setChecked(item.isTick);
      // The row and its radio button toggle the same flag, and redrawing the list makes the radio
      // match it.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mDataList.get(position).isTick) {
            mDataList.get(position).isTick = false;
          } else {
            mDataList.get(position).isTick = true;
          }
          adapter.notifyDataSetChanged();
        }
      });

      holder.mRadioBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mDataList.get(position).isTick) {
            mDataList.get(position).isTick = false;
          } else {
            mDataList.get(position).isTick = true;
          }
          adapter.notifyDataSetChanged();
        }
      });
      return convertView;
    }
  }

  private static class ViewHolder {
    private View view;
    private TextView textView;
    private RadioButton mRadioBtn;

    private ViewHolder(View view) {
      this.view = view;
      textView = (TextView) view.findViewById(R.id.text);
      mRadioBtn = (RadioButton) view.findViewById(R.id.radio_btn);
    }
  }

  /**
   * One row: the label shown, the code sent back, and whether it is ticked.
   */
  private static class ListData {
    private String data, dataCode;
    private boolean isTick;

    public ListData(String data, String dataCode, boolean isTick) {
      this.data = data;
      this.dataCode = dataCode;
      this.isTick = isTick;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.ok_btn:
      // Codes are added in list order; if nothing is ticked, labelArray is left empty.
      EditPagesAboutActivity.labelArray.clear();
      for (int i = 0; i < mDataList.size(); i++) {
        if (mDataList.get(i).isTick) {
          EditPagesAboutActivity.labelArray.add(mDataList.get(i).dataCode);
        }
      }
      Intent intent = new Intent();
      intent.setAction("ACTION_ADDED_NEW_LABEL");
      this.sendBroadcast(intent);
      finish();

      break;
    case R.id.cancel_btn:
      finish();
      break;

    default:
      break;
    }

  }

}
