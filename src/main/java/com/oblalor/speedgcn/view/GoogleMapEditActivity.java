/*
 * Lets the user pick a place on a map and sends it back by broadcast. The start point comes from
 * the latitude and longitude extras. When either is zero, the screen waits for one network
 * location fix instead. A search string, taken from the "search" extra or the search box, goes
 * through loadAgain, which rebuilds the shared listMark list behind the list view. Tapping an
 * entry, dragging the marker or the location fix each rewrite the shared iLatitude, iLongitude and
 * typeAddress fields. The done button broadcasts whichever values were written last and closes the
 * screen.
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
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

public class GoogleMapEditActivity extends MyActivity implements View.OnClickListener{

	private GoogleMap myMap;
	MyApplication getData;
	LocationManager locManager,locationManager;
	LocationListener locationListener;
	
	Context context;
	/**
	 * Current chosen coordinates. A zero in either one means "no position" everywhere in this
	 * class, so a point exactly on the equator or prime meridian is treated as missing.
	 */
	double iLongitude=0;
	double iLatitude=0;
	ListView list;
	EditText mTypeAddress;
	/**
	 * Set once the receiver is registered and never cleared, so onResume registers the receiver at
	 * most once per instance.
	 */
	private boolean receiverRegistered;
	/**
	 * The filter also delivers "updateList", but only the "finish" action does anything here.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("finish")) {
				finish();
			}
		
		}
	};
	/**
	 * Address text sent with the done broadcast. It stays null until a drag, a fix or a list tap
	 * sets it.
	 */
	String typeAddress;
	/**
	 * Entry for the start or device position. It is put at index 0 of listMark only when both its
	 * coordinates are nonzero.
	 */
	JMapInfo myLocation;
	String apiKey = "YOUR_API_KEY";
	ProgressDialog progressDialog;
	Geocoder geoCoder;
	PoiMapAdapter adapter;
	/**
	 * Backing list of the adapter. It is changed in place, so each change must be followed by
	 * notifyDataSetChanged.
	 */
	List<JMapInfo> listMark = new ArrayList<JMapInfo>();
	String restaurantName,addressTitleName;
	String searchKey;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request code 1001 closes this screen, whatever its resultCode.
		switch (requestCode) {
		case 1001:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locationListener is set only when updates were requested in onCreate, so this is a no-op
		// for the extras path.
		if (locationListener != null)
			locManager.removeUpdates(locationListener);
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, which happens if registration in onResume failed.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("updateList");
		intentFilter.addAction("finish");
		try {
			if (!receiverRegistered) {
				registerReceiver(broadcastReceiver, intentFilter);
				receiverRegistered = true;
			}
		} catch (Exception e) {
		}
		
	}
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map_edit);
		getSupportActionBar().setTitle(R.string.setup_location);
		// Missing extras default to 0, which the code below reads as "no start point".
		iLongitude = getIntent().getDoubleExtra("longitude", 0);
		iLatitude = getIntent().getDoubleExtra("latitude", 0);
		context = this;
		getData = (MyApplication) getApplicationContext();
		list = (ListView) findViewById(R.id.list);
		mTypeAddress = (EditText)findViewById(R.id.typeAddress);
		searchKey = getIntent().getStringExtra("search");
		
		SupportMapFragment myMapFragment = (SupportMapFragment) 
				getSupportFragmentManager().findFragmentById(R.id.map);
		myMap = myMapFragment.getMap();
		
		adapter = new PoiMapAdapter(context,listMark);
		list.setAdapter(adapter);
		findViewById(R.id.search).setOnClickListener(this);
		
		// The search runs before myLocation is built further down. The results callback reads
		// myLocation whenever it arrives.
		loadAgain(searchKey);
		
		
		myMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDragStart(Marker marker) {
			}


			@Override
			public void onMarkerDragEnd(Marker marker) {
				// Reverse-geocodes the drop point to one result and joins its first two address
				// lines. For lines "12 Main St" and "Springfield", the snippet becomes "12 Main
				// St\nSpringfield" and typeAddress becomes "12 Main St Springfield".
				Geocoder geoCoder = new Geocoder(GoogleMapEditActivity.this, Locale.getDefault());
				try {
					// An empty geocoder result makes get(0) throw. The catch then leaves the
					// coordinates and typeAddress unchanged, though the camera still moves.
					address = geoCoder.getFromLocation(marker.getPosition().latitude, marker.getPosition().longitude, 1).get(0);
					String  addressLine   = address.getAddressLine(0);
					if (address.getAddressLine(1) != null)
						addressLine += "\n" + address.getAddressLine(1);
					marker.setSnippet(addressLine);
					marker.showInfoWindow();
					
					System.out.println("my all data 0 = "+ address.getAddressLine(0));
					System.out.println("my all data 1 = "+ address.getAddressLine(1));
					
					iLatitude = marker.getPosition().latitude;
					iLongitude = marker.getPosition().longitude;
					typeAddress = address.getAddressLine(1) != null ? address.getAddressLine(0)+" "+address.getAddressLine(1) : address.getAddressLine(0);
					
					
				} catch (Exception e) {
					e.printStackTrace();
				} 
				myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( marker.getPosition().latitude, marker.getPosition().longitude ), 15.0f) );
			}

			@Override
			public void onMarkerDrag(Marker marker) {
				
			}
		});
		
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		geoCoder = new Geocoder(this, Locale.getDefault());
		// Handles one location fix. The entry keeps the "my location" label as formatted_address,
		// and the first address line becomes its name.
		LocationListener locListener = new LocationListener()
		{
			public void onLocationChanged(Location location) {
				System.out.println("my location - "+location.getLatitude());
				myLocation = new JMapInfo();
				myLocation.formatted_address = getString(R.string.my_location);
				myLocation.geometry.location.lat = location.getLatitude();
				myLocation.geometry.location.lng = location.getLongitude();
				
				try {
					address   = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1).get(0);
					myLocation.name = address.getAddressLine(0);
				
				// This insert is skipped if geocoding throws, but the code below still runs when
				// the list already holds search results.
				if (myLocation.geometry.location.lat != 0 && myLocation.geometry.location.lng != 0)
					listMark.add(0, myLocation);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The marker and the selection use whatever sits at index 0. That is the device
				// entry if it was added, otherwise the first search result.
				if (listMark.size() != 0) {
					
					
					myMap.animateCamera(CameraUpdateFactory.newLatLngZoom
							(new LatLng(location.getLatitude(), location.getLongitude()), 15.0f) );
					
					// Makes sure the adapter is refreshed on the UI thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					
					
					// Stops updates after the first fix that reaches this point. A fix that leaves
					// the list empty keeps the listener active.
					locManager.removeUpdates(this);
					myMap.clear();

					myMap.addMarker(new MarkerOptions().
					position(new LatLng( listMark.get(0).geometry.location.lat, listMark.get(0).geometry.location.lng ) )
					.draggable(true)
					.title(listMark.get(0).name)
					.snippet(listMark.get(0).formatted_address)
					.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pages_map_marker))
					);
					
					
					iLatitude = listMark.get(0).geometry.location.lat;
					iLongitude = listMark.get(0).geometry.location.lng;
					typeAddress = listMark.get(0).formatted_address;
					restaurantName = listMark.get(0).name;
				}
				
			}
			public void onProviderDisabled(String provider)
			{

			}
			public void onProviderEnabled(String provider)
			{

			}

			public void onStatusChanged(String provider, int status, Bundle extras)
			{

			}
		};

		// The start entry is built from the extras even when they are zero, so later code can
		// always read its fields.
		myLocation = new JMapInfo();
		myLocation.formatted_address = getString(R.string.my_location);
		myLocation.geometry.location.lat = iLatitude;
		myLocation.geometry.location.lng = iLongitude;
		
		if (iLatitude!=0 && iLongitude!=0) {
			
			// If geocoding throws before the add below, the catch still places a marker. That
			// marker has a null title and the "my location" snippet, and the entry does not go
			// into the list.
			try {
				address = geoCoder.getFromLocation(iLatitude, iLongitude, 1).get(0);
				myLocation.name = address.getAddressLine(0);
				// In this path formatted_address becomes the second address line (the first when
				// there is only one). The location listener keeps the "my location" label there
				// instead.
				myLocation.formatted_address = address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(1) : address.getAddressLine(0);
				
				if (myLocation.geometry.location.lat != 0 && myLocation.geometry.location.lng != 0)
				listMark.add(0, myLocation);
				
				myMap.clear();

				if (myLocation.geometry.location.lat != 0 && myLocation.geometry.location.lng != 0)
				myMap.addMarker(new MarkerOptions()
				.position(new LatLng(iLatitude, iLongitude))
				.title(myLocation.name)
				.snippet(myLocation.formatted_address)
				.draggable(true)
				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pages_map_marker)));
				
				
				if (myLocation.geometry.location.lat != 0 && myLocation.geometry.location.lng != 0)
				myMap.animateCamera(CameraUpdateFactory.newLatLngZoom
						(new LatLng(iLatitude, iLongitude), 15.0f) );
			} catch(Exception e) {
				e.printStackTrace();
				
				myMap.clear();

				if (myLocation.geometry.location.lat != 0 && myLocation.geometry.location.lng != 0)
				myMap.addMarker(new MarkerOptions()
				.position(new LatLng(iLatitude, iLongitude))
				.title(myLocation.name)
				.snippet(myLocation.formatted_address)
				.draggable(true)
				.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pages_map_marker)));
				
				
				if (myLocation.geometry.location.lat != 0 && myLocation.geometry.location.lng != 0)
				myMap.animateCamera(CameraUpdateFactory.newLatLngZoom
						(new LatLng(iLatitude, iLongitude), 15.0f) );
				
			}
		} else {
			locationListener = locListener;
			// Network provider with zero minimum time and distance, so the first available fix is
			// delivered. The listener is kept for removal in onDestroy.
			locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
			}

		// A tap copies the entry's coordinates, formatted_address and name into the selection
		// fields before geocoding.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						(	new LatLng(	listMark.get(position).geometry.location.lat, listMark.get(position).geometry.location.lng	)), 
						15.0f
						));  
				
				iLatitude = listMark.get(position).geometry.location.lat;
				iLongitude = listMark.get(position).geometry.location.lng;
				
				System.out.println("testing latitude ="+iLatitude+" and longtitude ="+iLongitude);
				
				typeAddress = listMark.get(position).formatted_address;
				restaurantName = listMark.get(position).name;
				
				// The geocoded text is used for the marker only, so list entries keep their data.
				try {
					address   = geoCoder.getFromLocation(iLatitude, iLongitude, 1).get(0);
					String placeName = address.getAddressLine(0);
					String placeAddress = address.getAddressLine(1);
					myMap.clear();

					myMap.addMarker(new MarkerOptions()
					.position(new LatLng(iLatitude, iLongitude))
					.title(placeName)
					.snippet(placeAddress)
					.draggable(true)
					.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pages_map_marker)));
					
				}catch(Exception e){
					e.printStackTrace();
					myMap.clear();

					myMap.addMarker(new MarkerOptions()
					.position(new LatLng(iLatitude, iLongitude))
					.title(myLocation.name)
					.snippet(myLocation.formatted_address)
					.draggable(true)
					.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pages_map_marker)));
					
				}
				
				
				
			}
		});

	}
	
	/**
	 * A null or whitespace-only key returns at once with no dialog shown. Otherwise every callback
	 * branch dismisses the progress dialog.
	 */
	void loadAgain(String searchKey) {
		
		if (searchKey == null || searchKey.trim().length() == 0)
			return;
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		Service.searchLocation(searchKey, new DataHandler<JMapInfoCovers>(JMapInfoCovers.class) {
			
			@Override
			public void onSuccess(JMapInfoCovers data) {
				try {
					// getCurrentFocus can be null here, and the resulting exception is caught and
					// logged.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The status strings come from the service response. Only "OK" changes the list
				// and the map.
				if (data.status.equals("OK")) {
					
					progressDialog.dismiss();
					
					myMap.clear();

					// Rebuild order: clear, re-insert the device or start entry first, then append
					// all results. With myLocation at (0,0) and three results, the list holds just
					// the three results.
					listMark.clear();
					adapter.notifyDataSetChanged();
					
					if (myLocation != null && myLocation.geometry.location.lat != 0 && myLocation.geometry.location.lng != 0)
					listMark.add(0, myLocation);
					
					listMark.addAll(data.results);
					
					// A marker is added only when myLocation has nonzero coordinates. Otherwise
					// the search leaves the map with no marker.
					if (listMark.size() != 0 && myLocation.geometry.location.lat != 0 && myLocation.geometry.location.lng != 0)
					{
						myMap.addMarker(new MarkerOptions()
						.position(new LatLng(listMark.get(0).geometry.location.lat, listMark.get(0).geometry.location.lng))
						.draggable(true)
						.title(listMark.get(0).name)
						.snippet(listMark.get(0).formatted_address)
						.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pages_map_marker))
						);
					}
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					
				} else if (data.status.equals("OVER_QUERY_LIMIT")) {
					progressDialog.dismiss();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder( GoogleMapEditActivity.this);
					alertDialog.setTitle("Search Over Limit ");
					alertDialog.setMessage("Please try to search tomorrow. Thanks.");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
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
				progressDialog.dismiss();
				System.out.println("throwable = " + throwable);
				// A transport failure shows the same toast as an unmatched status.
				Toast.makeText(context, "Can't search out your keyin address", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Each row shows only the entry's formatted_address. A recycled row view is reused when one is
	 * passed in.
	 */
	public class PoiMapAdapter extends ArrayAdapter<JMapInfo> {
		private LayoutInflater inflater=null;
		public PoiMapAdapter(Context context,List<JMapInfo> results) {
			super(context, 0, results);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (convertView == null) {
				// A null parent means the row's root layout parameters from XML are not applied.
				vi = inflater.inflate(R.layout.poi_map_entry_layout, null);
			}
			TextView txt_poi_map_name = (TextView) vi.findViewById(R.id.txt_poi_map_name);
			LinearLayout addressText=(LinearLayout)vi.findViewById(R.id.addressText);
			
			addressText.setSelected(true);
			JMapInfo uri = getItem(position);
			txt_poi_map_name.setText(uri.formatted_address);
			return vi;
		}
	}
	
	
	/**
	 * The done button is a custom action view, so its clicks go to onClick rather than
	 * onOptionsItemSelected.
	 */
	@SuppressLint("NewApi") @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.chat_room, menu);
		MenuItem add = menu.findItem(R.id.menuitem_other);  
		View donedView = getLayoutInflater().inflate(R.layout.menu_pages_done, null);
		TextView mDoneBtn = (TextView)donedView.findViewById(R.id.done_btn);
	
		add.setActionView(donedView);   //assign the view to our MenuItem     
		mDoneBtn.setOnClickListener(this);

		// The first menu item is forced visible whatever the inflated menu declares.
		menu.getItem(0).setVisible(true); 
		return true;
	}

	@Override
	public void onClick(View btn){
	
		switch (btn.getId()) {
		
		case R.id.search:
			// Only an empty box is rejected here. Whitespace passes this check and is then dropped
			// silently by loadAgain.
			if (!mTypeAddress.getText().toString().equals("")) {
				loadAgain(mTypeAddress.getText().toString());
			} else {
				Toast.makeText(context, getString(R.string.please_fill_in_valid_location), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.done_btn:
			
			// Sends the last chosen coordinates and typeAddress. If nothing was chosen, this means
			// the start extras and a null address.
			Intent mIntent = new Intent();
			mIntent.setAction("ACTION_PAGES_UPDATE_LOCATION");
			mIntent.putExtra("longitude", iLongitude);
			mIntent.putExtra("latitude", iLatitude);
			mIntent.putExtra("address", typeAddress);
			sendBroadcast(mIntent);
			finish();
		break;
		default:
			break;
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Runs after super.onBackPressed, which may already have begun finishing the activity. A
		// null token is passed when no view has focus.
		InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE); 
  	  
		inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ?
        null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Last geocoder result, shared by the drag, fix, startup and tap handlers. Each handler
	 * overwrites it before reading it.
	 */
	private Address address;
}
