/*
 * Lists privacy switches built from the array_privacy_setting strings, each row a radio button
 * whose state comes from saved preferences. Row 0 is tied to PREF_SHOW_PHONE and every other row
 * to PREF_SHOW_EMAIL. A tap calls onSelect, which sends the flipped value through the matching
 * Service call. Only a reply with code 0 writes the new state into privateList, saves it as "true"
 * or "false", and redraws the list. PrivacyAdapter is an inner abstract adapter, and the activity
 * supplies onSelect in an anonymous subclass that works on privateList directly.
 */
package com.oblalor.speedgcn.view.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.custom.ui.MaterialRippleLayout;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.SaveData;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.Transporter;

import java.util.ArrayList;
import java.util.List;

public class PrivacySettingActivity extends MyActivity {

    Context context;
    ListView mListView;
    String[] stringArray;
    PrivacyAdapter adapter;
    PrivateModel privateModel;
    /**
     * Shared by the adapter and onSelect: the adapter draws its rows from this list, and onSelect
     * changes the isTick flags in place.
     */
    List<PrivateModel> privateList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Example_No_ActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);

        setToolBarsName(R.string.my_setting_privacy);
        context = this;
        stringArray = getResources().getStringArray(R.array.array_privacy_setting);
        mListView = (ListView) findViewById(R.id.listview);

        // Cleared before filling so the rows are rebuilt from scratch on each onCreate.
        privateList.clear();
        for (int i = 0; i < stringArray.length; i++) {

            privateModel = new PrivateModel();
            privateModel.name = stringArray[i];
            if (i == 0) {
                // Boolean.valueOf gives true only for the text "true" in any letter case; null or
                // any other text gives false, so the radio starts unchecked.
                privateModel.isTick = Boolean.valueOf(SaveData.getStringData("PREF_SHOW_PHONE"));
            } else {
                privateModel.isTick = Boolean.valueOf(SaveData.getStringData("PREF_SHOW_EMAIL"));
            }
            privateList.add(privateModel);
            privateModel = null;
        }

        for (int x = 0; x < privateList.size(); x++) {
            MyApplication.printLog("xxnumber 1privateList.get(0).isTick = " + privateList.get(x).isTick);
        }
        adapter = new PrivacyAdapter(this, privateList) {
            @Override
            public void onSelect(final int position) {
                if (position == 0) {

                    // The new (flipped) value is sent to the service. The local state flips
                    // only when the service answers with code 0. Other codes and failures leave
                    // the state unchanged.
                    final boolean newPhoneTick = !privateList.get(0).isTick;
                    Service.updatePhoneNumberPrivacy(newPhoneTick, new DataHandler<Transporter>(Transporter.class) {
                        @Override
                        public void onSuccess(Transporter data) {
                            switch (data.code) {
                                case 0:
                                    // These logs read both row 0 and row 1, so the string array
                                    // must hold at least two entries.
                                    MyApplication.printLog("number 1privateList.get(0).isTick = " + privateList.get(0).isTick);
                                    MyApplication.printLog("number 1privateList.get(1).isTick = " + privateList.get(1).isTick);
                                    // This has the same effect as assigning newPhoneTick. Because
                                    // that value is captured as final, the callback applies the
                                    // value that was sent, not one read from the list at reply
                                    // time.
                                    if (newPhoneTick) {
                                        privateList.get(0).isTick = true;

                                    } else {
                                        privateList.get(0).isTick = false;
                                    }
                                    // Saved as "true" or "false", the exact text onCreate reads
                                    // back with Boolean.valueOf.
                                    SaveData.saveStringData("PREF_SHOW_PHONE", String.valueOf(privateList.get(0).isTick));

                                    // Redraws the rows so the radio button shows the value the
                                    // service confirmed.
                                    notifyDataSetChanged();
                                    break;

                                default:
                                    break;

                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {

                        }
                    });

                }

                else {

                    // This mirrors the phone branch for row 1: the new value is sent, and the flip
                    // and save happen only on code 0.
                    final boolean newEmailTick = !privateList.get(1).isTick;
                    Service.updateEmailPrivacy(newEmailTick, new DataHandler<Transporter>(Transporter.class) {
                        @Override
                        public void onSuccess(Transporter data) {
                            switch (data.code) {
                                case 0:
                                    MyApplication.printLog("number 2privateList.get(0).isTick = " + privateList.get(0).isTick);
                                    MyApplication.printLog("number 2privateList.get(1).isTick = " + privateList.get(1).isTick);
                                    if (newEmailTick) {
                                        privateList.get(1).isTick = true;
                                    } else {
                                        privateList.get(1).isTick = false;
                                    }
                                    // This is the same round trip as the phone flag, stored under
                                    // PREF_SHOW_EMAIL.
                                    SaveData.saveStringData("PREF_SHOW_EMAIL", String.valueOf(privateList.get(1).isTick));

                                    notifyDataSetChanged();
                                    break;

                                default:
                                    break;

                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {

                        }
                    });

                }
            }


        };
        mListView.setAdapter(adapter);

    }


    /**
     * Caches one row's views and is stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    private static class ViewHolder {

        TextView mSetPrivacy;
        RadioButton mRadioBtn;
        MaterialRippleLayout mRippleLayout;
    }

    /**
     * Declared as an inner class so its constructor can assign the enclosing activity's getData;
     * subclasses decide through onSelect what a tap does.
     */
    public abstract class PrivacyAdapter extends ArrayAdapter<PrivateModel> {
        Context context;
        private LayoutInflater mInflater;

        public PrivacyAdapter(Context context, List<PrivateModel> imageArrayList) {
            // Resource id 0 is passed because getView inflates item_change_privacy itself; the
            // cast below needs an Activity as context.
            super(context, 0, imageArrayList);
            this.context = context;
            mInflater = ((Activity) context).getLayoutInflater();
            getData = (MyApplication) getContext().getApplicationContext();
        }

        public abstract void onSelect(int position);

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled view without a tag has no holder, so it is inflated anew as well.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_change_privacy, null);
                holder.mSetPrivacy = (TextView) convertView.findViewById(R.id.set_privacy);
                holder.mRadioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
                holder.mRippleLayout = (MaterialRippleLayout) convertView.findViewById(R.id.ripple_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PrivateModel privateModel = getItem(position);
            holder.mSetPrivacy.setText(privateModel.name);
            if (privateModel.isTick) {
                holder.mRadioBtn.setChecked(true);
            } else {
                holder.mRadioBtn.setChecked(false);
            }
            // Row 1 hides its ripple layout, leaving the row's own click listener to call
            // onSelect.
            if (position == 1) {
                holder.mRippleLayout.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind so that a recycled view reports its current
            // position.
            holder.mRippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelect(position);

                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelect(position);
                }
            });
            return convertView;
        }
    }

    /**
     * One row: the label text and whether its radio button is checked.
     */
    class PrivateModel {
        public String name;
        public boolean isTick;
    }
}
