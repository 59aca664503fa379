/*
 * Shows a map with a marker at a position passed in by intent, turns that position into an
 * address, and runs place text searches whose results fill a list shared with a list adapter.
 * onCreate has to run before loadAgain, because it builds the map, the adapter and the
 * own-location entry that a search puts back at the head of the list. A broadcast receiver
 * registered in onResume closes the screen on a "finish" action, and an activity result with
 * request code 1001 closes it as well. After a search, only the head of the list gets a marker on
 * the map.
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.oblalor.speedgcn.R;
import com.oblalor.speedgcn.model.DataHandler;
import com.oblalor.speedgcn.model.MyActivity;
import com.oblalor.speedgcn.model.MyApplication;
import com.oblalor.speedgcn.model.Service;
import com.oblalor.speedgcn.model.json.JMapInfo;
import com.oblalor.speedgcn.model.json.JMapInfoCovers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMapViewActivity extends MyActivity
{

	/**
	 * Taken from the fragment in onCreate; both onCreate and loadAgain clear it and draw markers
	 * on it.
	 */
	private GoogleMap myMap;
	Geocoder geoCoder;
	private Address address;
	String typeAddress;
	/**
	 * Entry for the passed-in position, built in onCreate and put back at index 0 by each
	 * successful search when both coordinates are nonzero.
	 */
	JMapInfo myLocation;
	MyApplication getData;
	String restaurantName;
	LocationManager locManager;
	LocationManager lm;
	LocationListener ll;
	ProgressDialog progressDialog;
	Context context;
	/**
	 * Set once registration succeeds, so later onResume calls skip registering the same receiver
	 * again.
	 */
	private boolean receiverRegistered;
	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only "finish" does anything here; "updateList" is also in the filter but has no
			// effect when it arrives.
			if(intent.getAction().equals("finish"))
			{
				finish();
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// Request code 1001 closes this screen whatever result code or data came back.
		case 1001:{
			finish();
		}
		break;
		}
	};
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregistering a receiver that was never registered throws, and the empty catch lets
		// teardown finish in that case.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
	}}
	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter iF=new IntentFilter();
		iF.addAction("updateList");
		iF.addAction("finish");
		try {
			if (!receiverRegistered) {
				registerReceiver(broadcastReceiver, iF);
				receiverRegistered = true;
			}
		}catch (Exception e) {
		}
	}
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Example_No_ActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map_view);
		
		setToolBarsName(R.string.setup_location);

		// Missing extras read as 0, and a zero in either coordinate later skips geocoding and the
		// marker.
		iLongitude=getIntent().getDoubleExtra("longitude", 0);
		iLatitude=getIntent().getDoubleExtra("latitude", 0);
		context=this;
		getData=(MyApplication)getApplicationContext();
		 Intent intent=getIntent();
		

			// Loading map
			 SupportMapFragment myMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			    myMap = myMapFragment.getMap();
			    
			    // The adapter wraps listMark itself, so changes to that list appear once
			    // notifyDataSetChanged runs.
			    adapter=new PoiMapAdapter(context,listMark);
			    

			
			    locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				geoCoder = new Geocoder(this,Locale.getDefault());
				myLocation=new JMapInfo();
				// Label that stays in place if the address lookup below fails.
				myLocation.formatted_address="My Location";
				myLocation.geometry.location.lat=iLatitude;
				myLocation.geometry.location.lng=iLongitude;
				
			if(iLatitude!=0&&iLongitude!=0){
				try {
					// Asks for one result; an empty list makes get(0) throw, which sends control
					// to the catch block.
					address=geoCoder.getFromLocation(iLatitude,iLongitude,1).get(0);
					myLocation.name=address.getAddressLine(0);
					myLocation.formatted_address=address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(1) : address.getAddressLine(0);
					listMark.add(0, myLocation);
					myMap.clear();
					myMap.addMarker(new MarkerOptions()
					   						.position (new LatLng(iLatitude,iLongitude))
					   						.title(myLocation.name)
					   						.snippet(myLocation.formatted_address)
					   						.draggable(true)
					   						.icon (BitmapDescriptorFactory.fromResource(R.mipmap.ic_pages_map_marker)));	
					
					myMap.animateCamera(CameraUpdateFactory.newLatLngZoom (new LatLng(iLatitude, iLongitude), 15));
					getSupportActionBar().setTitle(myLocation.formatted_address);

				} catch (Exception e) {
					// The fallback draws the same marker and zoom-15 camera, but leaves the action
					// bar title and the "My Location" label unchanged.
					e.printStackTrace();
					listMark.add(0, myLocation);
					myMap.clear();
					myMap.addMarker(new MarkerOptions()
					   						.position (new LatLng(iLatitude,iLongitude))
					   						.title(myLocation.name)
					   						.snippet(myLocation.formatted_address)
					   						.draggable(true)
					   						.icon (BitmapDescriptorFactory.fromResource(R.mipmap.ic_pages_map_marker)));
					
					myMap.animateCamera(CameraUpdateFactory.newLatLngZoom (new LatLng(iLatitude, iLongitude), 15));
					}
			}
	}
	
	public class PoiMapAdapter extends ArrayAdapter<JMapInfo> 
	{


		private LayoutInflater inflater = null;
		public PoiMapAdapter(Context context, List<JMapInfo> results)
		{
			super(context, 0, results);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
		    // Reuses a recycled row when one is given and inflates a new one only otherwise.
		    View vi=convertView;
		    if(convertView==null)
		        vi  = inflater.inflate(R.layout.poi_map_entry_layout, null);
		    TextView txt_poi_map_name = (TextView) vi.findViewById(R.id.txt_poi_map_name);

		    LinearLayout address_line = (LinearLayout) vi.findViewById(R.id.addressText);
		    address_line.setSelected(true);

		    JMapInfo item=getItem(position);
		    
		    // Only formatted_address is shown in the row; name is not bound.
		    txt_poi_map_name.setText(item.formatted_address);
		    
		    return vi;
		}

	}
	//Declare Global variables
		 	String apiKey="YOUR_GOOGLE_PLACES_API_KEY";
		 	/**
		 	 * Set once from the intent in onCreate; loadAgain reads them to decide whether to put
		 	 * the own-location entry back.
		 	 */
		 	double iLongitude,iLatitude;

		    List<JMapInfo> listMark=new ArrayList<JMapInfo>();
		    PoiMapAdapter adapter;
	
	void loadAgain(String searchKey)
	{
		// A null or whitespace-only key returns before any dialog opens or request is sent.
		if(searchKey==null||searchKey.trim().length()==0)
			return;
		progressDialog= new ProgressDialog(context);
		 progressDialog.setMessage(getString(R.string.loading));
		 progressDialog.show();
		 // The key is URL-encoded so spaces and symbols survive in the textsearch query, and the
		 // response is parsed into JMapInfoCovers.
		 Service.loadMapInfo("https://maps.googleapis.com/maps/api/place/textsearch/json?query="+URLEncoder.encode(searchKey)+"&sensor=true&key="+apiKey,new DataHandler<JMapInfoCovers>(JMapInfoCovers.class)
		 {
		        @Override
		        public void onSuccess(JMapInfoCovers data) {

		    		  try {
		        		  InputMethodManager imm=null;
		        		    imm = (InputMethodManager)GoogleMapViewActivity.this.getSystemService(
		        			      Context.INPUT_METHOD_SERVICE);
		        		   // getCurrentFocus can return null, and the catch lets result handling
		        		   // go on when nothing has focus.
		        		   imm.hideSoftInputFromWindow(GoogleMapViewActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (Exception e) {
							e.printStackTrace();
						}

									if(data.status.equals("OK"))
									{
							             progressDialog.dismiss();
							             // Old markers and entries are removed before the new set
							             // goes in.
							             myMap.clear();
							            listMark.clear();
							            adapter.notifyDataSetChanged();
							            // For example, if the screen started with coordinates and
							            // 5 results come back, the list holds the own location
							            // followed by the 5 results, 6 entries in all.
							            if(myLocation!=null&&iLatitude!=0&&iLongitude!=0)
											listMark.add(0, myLocation);
							            listMark.addAll(data.results);
								            // Only listMark.get(0) gets a marker. When a position
								            // was passed in, that entry is the own location,
								            // otherwise it is the first search result.
								            if(listMark.size()!=0){
									            myMap.addMarker(new MarkerOptions()
									   						.position (new LatLng(listMark.get(0).geometry.location.lat,listMark.get(0).geometry.location.lng))
									   						.draggable(true)
									   						.title(listMark.get(0).name)
									   						.snippet(listMark.get(0).formatted_address)
									   						.icon (BitmapDescriptorFactory.fromResource(R.mipmap.ic_pages_map_marker)));
								            }
								            // Posting the notify to the UI thread keeps the list
								            // view update on the thread that owns the view.
								            GoogleMapViewActivity.this.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													 adapter.notifyDataSetChanged();
													
												}
											});
									}else if(data.status.equals("OVER_QUERY_LIMIT")){
										// When the quota is used up, the spinner stops and an
										// alert with a single dismiss button appears, while the
										// list and map keep their earlier contents.
										progressDialog.dismiss();
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						                        GoogleMapViewActivity.this);

						                // Setting Dialog Title
						                alertDialog.setTitle("Search Over Limit ");

						                // Setting Dialog Message
						                alertDialog.setMessage("Please try to search tomorrow. Thanks.");

						                // On pressing OK button
						                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						                     @Override
						                     public void onClick(DialogInterface dialog,int which) {
						                    	 dialog.cancel();
						                     }
						                });

						                // Showing Alert Message
						                alertDialog.show();
									}else if(data.status.equals("ZERO_RESULTS")){
							             // With no matches, the list and map stay as they were and
							             // a short toast says so.
							             progressDialog.dismiss();
										Toast.makeText(context, "Can't search out your keyin address", Toast.LENGTH_SHORT).show();

									}

		        }

		        @Override
		        public void onFailure(Throwable throwable) {
		            // A failure reported by Service closes the spinner and shows the same toast as
		            // the no-results case.
		            progressDialog.dismiss();
		            
					Toast.makeText(context, "Can't search out your keyin address", Toast.LENGTH_SHORT).show();

		        }
		    });
	}
}
