/*
 * Lets the user pick a place on a Baidu map and reports it back by broadcast. It starts from
 * latitude and longitude extras: when both are nonzero it reverse-geocodes and marks that point;
 * otherwise it asks for network location updates and uses the first usable fix. The optional
 * "search" extra or the search button runs Service.searchLocation, which fills listMark for
 * PoiMapAdapter, and tapping a row moves the map and the selection there. The selection lives in
 * iLatitude, iLongitude and typeAddress, which the done button broadcasts with action
 * ACTION_PAGES_UPDATE_LOCATION before finishing.
 */
package com.oblalor.speedgcn.view.post.event;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapEditActivity extends MyActivity implements View.OnClickListener{	
	/**
	 * Created anew for each search in loadAgain and dismissed in every branch of its callback.
	 */
	ProgressDialog progressDialog;
	Context context;
	ListView list;
	PoiMapAdapter adapter;
	EditText mTypeAddress;
	String searchKey;
	
	/**
	 * Entry for the start coordinates or the latest fix; loadAgain puts it back at index 0 of each
	 * new result list when both its coordinates are nonzero.
	 */
	JMapInfo myLocation;
	
	MyApplication getData;
	
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	LocationListener locationListener;
	
	
	/**
	 * Guards against registering twice because onResume runs on every return; it is never reset,
	 * so the receiver stays registered through pauses until onDestroy.
	 */
	private boolean receiverRegistered;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also admits "updateList", but only "finish" has an effect here.
			if (intent.getAction().equals("finish")) {
				finish();
			}
		}
	};
	
	
	String typeAddress;
	String restaurantName;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any result for request code 1001 closes this screen, whatever its result code.
		case 1001:
			finish();
			break;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
		// locationListener is set only when no start coordinates were passed, so updates are
		// removed only in that case.
		if (locationListener != null)
			locManager.removeUpdates(locationListener);
		// unregisterReceiver throws when the receiver is not registered; that exception is
		// swallowed.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception ex) {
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
		} catch (Exception ex) {
		}
	}
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.map_edit_activity);
		
		getSupportActionBar().setTitle(R.string.setup_location);
		
		// Missing extras default to 0.0, which the code below treats as "no position".
		iLongitude = getIntent().getDoubleExtra("longitude", 0.0);
		iLatitude = getIntent().getDoubleExtra("latitude", 0.0);
		
		mMapView = (MapView) findViewById(R.id.map);
		
		mBaiduMap = mMapView.getMap();
		
		
		context = this;
		getData = (MyApplication) getApplicationContext();
		list = (ListView) findViewById(R.id.list);
		mTypeAddress = (EditText) findViewById(R.id.typeAddress);
		// May be null; loadAgain returns early for null or blank keys.
		searchKey = getIntent().getStringExtra("search");
		
		findViewById(R.id.search).setOnClickListener(this);
		
		// 创建位置管理器
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				
		//create instance of Geocoder decoding with street addresses
		geoCoder = new Geocoder(this, Locale.getDefault());
		
		// The adapter is built on listMark itself, so every later change to listMark shows once
		// notifyDataSetChanged runs.
		adapter = new PoiMapAdapter(context, listMark);
		list.setAdapter(adapter);
		
		// The search starts before myLocation is assigned below; its callback checks myLocation
		// for null.
		loadAgain(searchKey);
	
		// Registered only in the else branch below, when no start coordinates were given.
		LocationListener locListener = new LocationListener() {
		    
			@Override
		    public void onStatusChanged(String provider, int status, Bundle extras) {
		    }

		    @Override
		    public void onProviderEnabled(String provider) {
		    }
		    
		    @Override
		    public void onProviderDisabled(String provider) {
		    	
		    }
		  
		 

			@Override
			public void onLocationChanged(Location location) {
				System.out.println("my location - " + location.getLatitude());
				// Each fix builds a fresh entry whose row text is the my_location label.
				myLocation = new JMapInfo();
				myLocation.formatted_address = getString(R.string.my_location);
				myLocation.geometry.location.lat=location.getLatitude();
				myLocation.geometry.location.lng=location.getLongitude();
				// If geocoding fails or finds no address, the fix is not added to the list.
				try {
					// getFromLocation is asked for at most one address; get(0) on an empty list
					// throws and lands in the catch.
					address = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1).get(0);
					myLocation.name=address.getAddressLine(0);			
					
					if (myLocation.geometry.location.lat!=0 && myLocation.geometry.location.lng!=0)			
						listMark.add(0,myLocation);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				// If geocoding failed and no search results exist, nothing happens and updates
				// keep coming, so the next fix tries again.
				if (listMark.size()!= 0) {
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(listMark.get(0).geometry.location.lat, listMark.get(0).geometry.location.lng), 15));
						MapEditActivity.this.runOnUiThread(new Runnable(){
							public void run(){
								adapter.notifyDataSetChanged();
							}
						});
						// Updates stop after the first fix that leaves listMark non-empty.
						locManager.removeUpdates(this);
						mBaiduMap.clear();
						
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.mipmap.ic_pages_map_marker);
						 OverlayOptions option = new MarkerOptions()
						    .position(new LatLng(listMark.get(0).geometry.location.lat,listMark.get(0).geometry.location.lng))
						    .icon(bitmap).title(myLocation.name);
						mBaiduMap.addOverlay(option);
						
		         		
						// Entry 0 becomes the selection, which is the fix or, when the fix was not
						// added, the first search result.
						iLatitude=listMark.get(0).geometry.location.lat;
						iLongitude=listMark.get(0).geometry.location.lng;
						typeAddress=listMark.get(0).formatted_address;
						restaurantName=listMark.get(0).name;
				}
				
			}
		};
				
		myLocation = new JMapInfo();
		myLocation.formatted_address = getString(R.string.my_location);
		myLocation.geometry.location.lat=iLatitude;
		myLocation.geometry.location.lng=iLongitude;
		
		// A zero in either coordinate counts as unset, e.g. latitude 0.0 with longitude 120.5
		// takes the else branch and waits for a live fix.
		if (iLatitude!=0 && iLongitude!=0) {
			try {
				address = geoCoder.getFromLocation(iLatitude, iLongitude, 1).get(0);
 
				myLocation.name=address.getAddressLine(0);
				// Here the row text is the second address line (the first when there is only
				// one), not the "my location" label the listener uses.
				myLocation.formatted_address=address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(1) : address.getAddressLine(0);
				
				if (myLocation.geometry.location.lat!=0 && myLocation.geometry.location.lng!=0)
					listMark.add(0,myLocation);
				
				mBaiduMap.clear();
				
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.mipmap.ic_pages_map_marker);
				 OverlayOptions option = new MarkerOptions()
				    .position(new LatLng(iLatitude,iLongitude))
				    .icon(bitmap).title(myLocation.name);
				mBaiduMap.addOverlay(option);
				
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(iLatitude,iLongitude), 15));
				
			} catch (Exception ex) {
				ex.printStackTrace();
				// On geocoding failure the marker is still placed at the passed point, but no
				// entry is added to the list.
				mBaiduMap.clear();
				
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.mipmap.ic_pages_map_marker);
				 OverlayOptions option = new MarkerOptions()
				    .position(new LatLng(iLatitude,iLongitude))
				    .icon(bitmap).title(myLocation.name);
				mBaiduMap.addOverlay(option);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(iLatitude,iLongitude), 15));
			}
		} else {
			 locationListener = locListener;
			 // minTime 0 and minDistance 0 ask for fixes as often as the network provider delivers
			 // them.
			 locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
		}
		
		
		// Tapping a row makes that entry the selection the done button reports.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(listMark.get(position).geometry.location.lat, listMark.get(position).geometry.location.lng), 15));
				iLatitude=listMark.get(position).geometry.location.lat;
				iLongitude=listMark.get(position).geometry.location.lng;
				System.out.println("testing latitude ="+iLatitude+" and longtitude ="+iLongitude );
				// For a listener-built entry this is the my_location label, not a street address.
				typeAddress=listMark.get(position).formatted_address;
				restaurantName=listMark.get(position).name;
				
				try {
					address = geoCoder.getFromLocation(iLatitude, iLongitude, 1).get(0);
 
					// The geocoded text is used for the marker only, so list entries keep their data.
					String placeName=address.getAddressLine(0);
					
					mBaiduMap.clear();
					
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.mipmap.ic_pages_map_marker);
					 OverlayOptions option = new MarkerOptions()
					    .position(new LatLng(iLatitude,iLongitude))
					    .icon(bitmap).title(placeName);
					mBaiduMap.addOverlay(option);
					
					
				} catch (Exception ex) {
					ex.printStackTrace();
					mBaiduMap.clear();
				
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.mipmap.ic_pages_map_marker);
					 OverlayOptions option = new MarkerOptions()
					    .position(new LatLng(iLatitude,iLongitude))
					    .icon(bitmap).title(myLocation.name);
					mBaiduMap.addOverlay(option);
				}
				
			}
		});
	}
	
	LocationManager lm;
	double iLatitude, iLongitude;
	String addressTitleName;
	
	LocationManager locManager;
	private Address address;
	Geocoder geoCoder;
	
	void loadAgain(String searchKey) {
		// Null or whitespace-only keys return before any dialog or request.
		if (searchKey==null || searchKey.trim().length()==0) {
			return;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		
		// DataHandler parses the response into JMapInfoCovers and calls onSuccess or onFailure.
		Service.searchLocation(searchKey, new DataHandler<JMapInfoCovers>(JMapInfoCovers.class) {
			@Override
			public void onSuccess(JMapInfoCovers data) {
				
				try {
					// getCurrentFocus can be null, so the keyboard hiding is wrapped in a try.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (data.status.equals("OK")) {
					progressDialog.dismiss();
					// The list is rebuilt from scratch; earlier results are dropped.
					listMark.clear();
					adapter.notifyDataSetChanged();
					
					// Example: with a start point of (31.2, 121.4) and three results the list has
					// four rows, the start entry first.
					if (myLocation!=null && myLocation.geometry.location.lat!=0 && myLocation.geometry.location.lng!=0) {
						listMark.add(0,myLocation);		
					}
				
					listMark.addAll(data.results);
					
					// A search moves the marker and camera but does not change iLatitude,
					// iLongitude or typeAddress; the selection changes only when a row is tapped.
					if (listMark!= null && listMark.size()!= 0) {
						// The marker and camera go to the first entry, which is myLocation when it
						// has coordinates.
						mBaiduMap.clear();
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.mipmap.ic_pages_map_marker);
						 OverlayOptions option = new MarkerOptions()
						    .position(new LatLng(listMark.get(0).geometry.location.lat,listMark.get(0).geometry.location.lng))
						    .icon(bitmap).title(listMark.get(0).name);
						mBaiduMap.addOverlay(option);
						
						mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(listMark.get(0).geometry.location.lat, listMark.get(0).geometry.location.lng), 15));
			         		
					}
					
					// Refreshes the list on the UI thread after the rebuild.
					MapEditActivity.this.runOnUiThread(new Runnable(){
						public void run(){
							adapter.notifyDataSetChanged();
						}
					});
					
				} else if (data.status.equals("OVER_QUERY_LIMIT")) {
					// Each non-OK branch dismisses the dialog itself, since the OK branch's
					// dismissal does not cover them.
					progressDialog.dismiss();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MapEditActivity.this);
					alertDialog.setTitle("Search Over Limit ");
					alertDialog.setMessage("Please try to search tomorrow. Thanks.");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@SuppressLint("NewApi")
						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();						
						}
					});						
					alertDialog.show();
				} else if (data.status.equals("ZERO_RESULTS")) {
					progressDialog.dismiss();
					Toast.makeText(context, "Can't search out your keyin address", Toast.LENGTH_SHORT).show();
				} else {
					progressDialog.dismiss();
					Toast.makeText(context, "Can't search out your keyin address", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onFailure(Throwable throwable) {
				// Network or parse failures also dismiss the dialog, so it never stays up after a
				// request ends.
				progressDialog.dismiss();
				System.out.println("throwable = " + throwable);
				Toast.makeText(context, "Can't search out your keyin address", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu_pages_done view replaces menuitem_other, and its done_btn is routed to onClick.
		getMenuInflater().inflate(R.menu.chat_room, menu);
		
		MenuItem add = menu.findItem(R.id.menuitem_other);
		View donedView = getLayoutInflater().inflate(R.layout.menu_pages_done, null);
		TextView mDoneBtn = (TextView) donedView.findViewById(R.id.done_btn);
		add.setActionView(donedView);
		mDoneBtn.setOnClickListener(this);
		menu.getItem(0).setVisible(true);
		
		return true;
	}

	public class PoiMapAdapter extends ArrayAdapter<JMapInfo> {
		private LayoutInflater inflater = null;

		public PoiMapAdapter(Context context, List<JMapInfo> results) {
			super(context, 0, results);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row view when one is passed in and inflates only otherwise.
			View vi = convertView;
			if (convertView == null)
				vi = inflater.inflate(R.layout.poi_map_entry_layout, null);
			TextView txt_poi_map_name = (TextView) vi.findViewById(R.id.txt_poi_map_name);
			
			LinearLayout addressText = (LinearLayout) vi.findViewById(R.id.addressText);
			addressText.setSelected(true);
			
			JMapInfo uri = getItem(position);
			// The row shows formatted_address, not name.
			txt_poi_map_name.setText(uri.formatted_address);
			return vi;
		}
	}
		
	/**
	 * Shared by the adapter, the location listener, the search callback and the row tap handler.
	 */
	List<JMapInfo> listMark = new ArrayList<JMapInfo>();
	
	String apiKey="YOUR_API_KEY";
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		 case R.id.search:
			// Only an empty string is rejected here; whitespace-only text passes, and loadAgain
			// then returns without a message.
			if (!mTypeAddress.getText().toString().equals("")){
				loadAgain(mTypeAddress.getText().toString());
			} else{
				Toast.makeText(context, getString(R.string.please_fill_in_valid_location), Toast.LENGTH_SHORT).show();
			}
		break; 
		case R.id.done_btn:
			 // Sends the current selection: with no fix, tap or start extras the coordinates are
			 // 0.0, and typeAddress stays null until the listener or a row tap sets it.
			 Intent intent = new Intent();
			 intent.setAction("ACTION_PAGES_UPDATE_LOCATION");
			 intent.putExtra("longitude",iLongitude);
			 intent.putExtra("latitude",iLatitude);
			 intent.putExtra("address",typeAddress);
			 sendBroadcast(intent);
			 
			 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			 
			 // The broadcast is sent before finishing, so the receiving screen gets the location
			 // as this one closes.
			 finish();
			break; 
		default:
			break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when a view still has focus.
		if (((Activity)context).getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
