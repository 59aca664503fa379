/*
 * Shows a map centred on coordinates passed in the launching intent, marks that point and
 * reverse-geocodes it into an address for the marker title and toolbar, and can run a text place
 * search whose results feed a list. The field listMark is the shared state: onCreate puts
 * myLocation at index 0, loadAgain's OK branch rebuilds it as myLocation followed by the results,
 * and PoiMapAdapter draws whatever it holds. Lifecycle calls are forwarded to the MapView. The
 * screen also closes itself on a "finish" broadcast or when the child for request 1001 returns.
 */
package com.oblalor.speedgcn.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JMapInfo;
import com.oblalor.speedgcn.model.json.JMapInfoCovers;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapViewActivity extends MyActivity {

	private MapView mMapView;

	LocationManager locManager;
	/**
	 * Coordinates from the intent extras, 0 when an extra is missing; either one being 0 makes
	 * onCreate and infoWindowData skip geocoding and marking.
	 */
	double iLatitude ,iLongitude;
	Geocoder geoCoder;
	private Address address;
	ProgressDialog progressDialog;
	Context context;
	MyApplication getData;
	PoiMapAdapter adapter;
	LocationListener ll;
	LocationManager lm;
	private BaiduMap mBaiduMap;
	/**
	 * Entry for the intent coordinates, placed first in listMark by onCreate and again by the OK
	 * branch of loadAgain.
	 */
	JMapInfo myLocation;
	String restaurantName;
	String typeAddress;

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1001 closes this screen as soon as that child returns, whatever resultCode it
		// reports.
		switch(requestCode){
		case 1001:
			finish();
			break;
		}
	}

	/**
	 * Guards against a second registerReceiver call, since onResume runs on every return to the
	 * foreground.
	 */
	private boolean receiverRegistered;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also admits "updateList", but only "finish" has an effect here.
			if (intent.getAction().equals("finish"))
				finish();
		}
	};

	@Override
	protected void onDestroy() {
		// The map view is torn down before super. Unregistering throws if the receiver was never
		// registered; that exception is swallowed so teardown still completes.
		mMapView.onDestroy();
		super.onDestroy();
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("updateList");
		filter.addAction("finish");
		try {
			if (!receiverRegistered) {
				registerReceiver(broadcastReceiver, filter);
				receiverRegistered = true;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	String apiKey = "YOUR_GOOGLE_PLACES_API_KEY";
	/**
	 * The adapter wraps this same list instance, so changes to listMark appear once
	 * notifyDataSetChanged runs.
	 */
	List<JMapInfo> listMark = new ArrayList<JMapInfo>();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate for it to apply to this window.
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_map_view);

		setToolBarsName(R.string.setup_location);

		iLongitude = getIntent().getDoubleExtra("longitude", 0);
		iLatitude = getIntent().getDoubleExtra("latitude", 0);

		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();
		context = this;
		getData = (MyApplication) getApplicationContext();
		 adapter = new PoiMapAdapter(context,listMark);

		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		geoCoder = new Geocoder(this, Locale.getDefault());
		myLocation = new JMapInfo();
		// Placeholder label that stays only when geocoding fails.
		myLocation.formatted_address = "My Location";
		myLocation.geometry.location.lat = iLatitude;
		myLocation.geometry.location.lng = iLongitude;
		// Both values must be non-zero. With lat 0 and lng 120 the whole block is skipped, so no
		// marker is drawn and nothing is added to listMark.
		if (iLatitude != 0 && iLongitude != 0) {
			try {
				// get(0) throws on an empty result list; that lands in the catch below just like a
				// lookup IOException.
				address = geoCoder.getFromLocation(iLatitude, iLongitude, 1)
						.get(0);
				myLocation.name = address.getAddressLine(0);
				myLocation.formatted_address= address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(1) : address.getAddressLine(0);
				
				listMark.add(0, myLocation);

				//定义Maker坐标点
				 mBaiduMap.clear(); 
				// clear() first leaves only this marker on the map.
				LatLng point = new LatLng(iLatitude, iLongitude);
				//构建Marker图标
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_pages_map_marker);
				//构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions()
				    .position(point)
				    .icon(bitmap).title(myLocation.name);
				//在地图上添加Marker，并显示
				mBaiduMap.addOverlay(option);
				// Animates the camera to the point at zoom level 15.
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(iLatitude, iLongitude),15));

				// The toolbar then shows the resolved address instead of the setup_location title.
				setToolBarsName(myLocation.formatted_address);

			} catch (Exception e) {
				// Here myLocation still goes into the list with formatted_address "My Location".
				// The marker and the camera still go to the intent coordinates.
				e.printStackTrace();
				listMark.add(0, myLocation);
				 mBaiduMap.clear(); 
					LatLng point = new LatLng(iLatitude, iLongitude);
					//构建Marker图标
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_pages_map_marker);
					//构建MarkerOption，用于在地图上添加Marker
					OverlayOptions option = new MarkerOptions()
					    .position(point)
					    .icon(bitmap).title(myLocation.name);
					//在地图上添加Marker，并显示
					mBaiduMap.addOverlay(option);
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(iLatitude, iLongitude),15));
			}
		}
	}

	void loadAgain(String searchKey) {
		// A null or whitespace-only key returns before any dialog or request.
		if (searchKey == null || searchKey.trim().length() == 0)
			return;

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		// The query is URL-encoded with the platform default charset before it is appended.
		Service.loadMapInfo("https://maps.googleapis.com/maps/api/place/textsearch/json?query="
				+ URLEncoder.encode(searchKey)
				+ "&sensor=true&key="
				+ apiKey, new DataHandler<JMapInfoCovers>(JMapInfoCovers.class) {

			@Override
			public void onSuccess(JMapInfoCovers data) {
				try {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Every status dismisses progressDialog; unlisted statuses show a short message.
				if (data.status.equals("OK")) {
					progressDialog.dismiss();
					// The list is emptied and the adapter told, then refilled. Three results give
					// a size of 4, with myLocation at index 0.
					listMark.clear();
					adapter.notifyDataSetChanged();
					if (myLocation != null)
						listMark.add(0, myLocation);

					listMark.addAll(data.results);
					if (listMark.size() != 0) {

					}
					
					// The final refresh is posted to the UI thread so the list redraws with the
					// new contents.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				} else if (data.status.equals("OVER_QUERY_LIMIT")) {
					progressDialog.dismiss();
					// A quota error gets a modal dialog instead of a toast; its OK button only
					// closes it.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MapViewActivity.this);
					alertDialog.setTitle("Search Over Limit ");
					alertDialog
							.setMessage("Please try to search tomorrow. Thanks.");
					alertDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					alertDialog.show();
				} else if (data.status.equals("ZERO_RESULTS")) {
					progressDialog.dismiss();
					Toast.makeText(context,
							"Can't search out your keyin address", 0).show();
				} else {
					progressDialog.dismiss();
					Toast.makeText(context,
							"Can't search out your keyin address", 0).show();
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				// Network or parse failures show the same message as an empty search.
				progressDialog.dismiss();
				Toast.makeText(context, "Can't search out your keyin address",
						0).show();
			}

		});
	}
	
	
	/**
	 * Each row shows only the item's formatted_address; for myLocation that is the geocoded line
	 * or "My Location".
	 */
	public class PoiMapAdapter extends
			ArrayAdapter<JMapInfo> {
		private LayoutInflater inflater = null;

		public PoiMapAdapter(Context context,List<JMapInfo> results) {
			super(context, 0, results);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			View vi = convertView;
			// A recycled row is reused, so it is inflated only when none is given.
			if (convertView == null)
				vi = inflater
						.inflate(R.layout.poi_map_entry_layout
								, null);

			TextView txt_poi_map_name = (TextView) vi
					.findViewById(R.id.txt_poi_map_name);

			LinearLayout linearLayout =(LinearLayout)vi.findViewById(R.id.addressText);
			// 如果想让它一开始就动起来的话就要调用下面这个方法，否则就会出现文字显示不完整且没有动画，只有当再次选择该控件的时候才会动
			linearLayout.setSelected(true);
			
			final JMapInfo uri = getItem(position);
			String name = uri.formatted_address;
			txt_poi_map_name.setText(name);
			return vi;
		}
	}

	String infoWindowData() {
		String s = "";

		if (iLatitude != 0 && iLongitude != 0) {
			try {
				address = geoCoder.getFromLocation(iLatitude, iLongitude, 1)
						.get(0);
				myLocation.name = address.getAddressLine(0);
				myLocation.formatted_address= address.getAddressLine(1);
				s = address.toString();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
         return
				s;
	}
}
