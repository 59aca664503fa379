/*
 * Lets the user choose the app language from a single-choice list and applies the choice locally
 * and on the server. onCreate builds one unticked LanguageModel per entry of
 * change_language_array, ticks the row for the current locale and attaches a LanguageAdapter whose
 * onSelect does the work. A selection saves PREF_LANGUAGE, restarts this screen with its own
 * intent, sets the result and LandingActivity.defaultCode, broadcasts ACTION_CHANGED_LANGUAGE and
 * reports the language through updateLanguage. Row positions follow the array order: 0 is system,
 * 1 is simplified Chinese and 2 is traditional Chinese.
 */
package com.oblalor.speedgcn.view.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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
import com.oblalor.speedgcn.view.LandingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageActivity extends MyActivity {
	@SuppressWarnings("Convert2Diamond")
	List<LanguageModel> languageList = new ArrayList<LanguageModel>();
	LanguageAdapter adapter;
	ListView mListView;
	String stringArray[];
	LanguageModel languageModel;
	Context context;

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the inflated layout and to
		// the toolbar installed as the action bar below.
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		context = this;

		Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		TextView mActionBarTitle=(TextView)toolbar.findViewById(R.id.toolbar_title);
		mActionBarTitle.setText(getString(R.string.my_language));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setActionBarTitle(null);

		stringArray = getResources().getStringArray(R.array.change_language_array);


		mListView = (ListView) findViewById(R.id.listview);
		languageList.clear();
		for (int i = 0; i < stringArray.length; i++) {
			languageModel = new LanguageModel();
			languageModel.name = stringArray[i];
			languageModel.isTick = false;

			languageList.add(languageModel);
			languageModel = null;
		}
		Locale current;
		// Exactly one row gets ticked. A zh_CN locale ticks row 1, zh_TW ticks row 2, and any
		// other locale, including Chinese without a region, ticks row 0. get(1) and get(2) need
		// the array to hold at least three entries.
		current = getResources().getConfiguration().locale;
		if (current.equals(Locale.SIMPLIFIED_CHINESE)) {
			languageList.get(1).isTick = true;
		} else if (current.equals(Locale.TRADITIONAL_CHINESE)) {
			languageList.get(2).isTick = true;
		} else {
			languageList.get(0).isTick = true;
		}
		adapter = new LanguageAdapter(this, languageList) {
			@Override
			public void onSelect(int position) {
				// Clearing every tick and then setting one keeps a single selection. Reselecting
				// the ticked row leaves the ticks as they are but still saves the choice and
				// restarts the screen.
				if (!languageList.get(position).isTick) {
					for (int i = 0; i < languageList.size(); i++) {
						languageList.get(i).isTick = false;
					}
					languageList.get(position).isTick = true;
				}
				adapter.notifyDataSetChanged();

				// A position above 2 saves nothing, but the restart and broadcast below still run.
				switch (position) {
					case 0:
						saveData.saveStringData("PREF_LANGUAGE", "system");
						break;
					case 1:
						saveData.saveStringData("PREF_LANGUAGE", "zh-cn");
						break;
					case 2:
						saveData.saveStringData("PREF_LANGUAGE", "zh-rTW");
						break;
				}

				new Configuration(getResources().getConfiguration());
				Intent intent = getIntent();
				getData.getLanguageByLocal();

				// restart this screen without animation so the new language is applied
				overridePendingTransition(0, 0);
				// The intent that started this screen is reused, so the restarted screen gets the
				// same extras and flags plus no-animation.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();

				overridePendingTransition(0, 0);
				startActivity(intent);


				// The result and defaultCode are set after finish has already been called. The
				// result intent names LandingActivity but carries no extras.
				Intent returnIntent = new Intent(LanguageActivity.this, LandingActivity.class);
				setResult(RESULT_OK, returnIntent);
				LandingActivity.defaultCode = 1001;

				Intent i = new Intent();
				i.setAction("ACTION_CHANGED_LANGUAGE");
				sendBroadcast(i);
				updateLanguage();
			}
		};
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Caches the three row views in the row's tag, so getView looks them up only when a row is
	 * first inflated.
	 */
	private static class ViewHolder {
		TextView mSetLanguage;
		RadioButton mRadioBtn;
		MaterialRippleLayout mRippleLayout;
	}
	class LanguageModel {
		public String name;
		public boolean isTick;
	}
	/**
	 * Adapter for the language rows. Subclasses supply onSelect, which both the ripple layout and
	 * the row view call with the row position.
	 */
	public abstract class LanguageAdapter extends ArrayAdapter<LanguageModel> {

		private LayoutInflater mInflater;
		Context context;
		ViewHolder holder;

		public LanguageAdapter(Context context, List<LanguageModel> uris) {
			super(context, 0, uris);

			this.context = context;
			mInflater = ((Activity) context).getLayoutInflater();

			getData = (MyApplication) getContext().getApplicationContext();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_change_language, null);
				holder.mSetLanguage = (TextView) convertView.findViewById(R.id.set_language);
				holder.mRadioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
				holder.mRippleLayout = (MaterialRippleLayout) convertView.findViewById(R.id.ripple_layout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LanguageModel uri = getItem(position);
			holder.mSetLanguage.setText(uri.name);
			if (uri.isTick) {
				holder.mRadioBtn.setChecked(true);
			} else {
				holder.mRadioBtn.setChecked(false);
			}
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

		public abstract void onSelect(int po);

	}
	/**
	 * Maps the stored PREF_LANGUAGE value to the short code sent to the server: zh-cn gives cn,
	 * zh-rTW gives tw, and system or any other value gives en. Nothing is done with the server's
	 * reply.
	 */
	void updateLanguage(){
		String language="";
		switch (saveData.getStringData("PREF_LANGUAGE")){
			case "zh-cn":
				language="cn";
				break;
			case "zh-rTW":
				language="tw";
				break;
			default:
				language="en";
				break;
		}
		Service.updateLanguage(language, new DataHandler<Transporter>(Transporter.class) {
			@Override
			public void onSuccess(Transporter data) {
				if(data.code==0){

				}
			}

			@Override
			public void onFailure(Throwable throwable) {

			}
		});
	}
}
