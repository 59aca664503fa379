/*
 * Screen that inflates the profile info layout, binds views with ButterKnife and builds a
 * MyStatusAdapter over an empty list of Profile items. It also answers swipe-to-refresh gestures.
 */
package com.oblalor.speedgcn.view.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.db.Profile;
import com.oblalor.speedgcn.view.profile.Adapter.MyStatusAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyStatusActivity extends MyActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	SwipeRefreshLayout swipeRefreshLayout;

	MyStatusAdapter myStatusAdapter;
	Context context;
	List<Profile> statusList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_self_info);
		ButterKnife.bind(this);

		context = this;
		myStatusAdapter = new MyStatusAdapter(context, statusList);
	}

	@Override
	public void onRefresh() {
		// Ends the refresh indicator at once; no data is fetched during a refresh.
		swipeRefreshLayout.setRefreshing(false);
	}
}
