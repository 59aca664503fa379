/* Stand-in for Baidu Map SDK's BaiduMap (not the real library, plain map renderer stand-in): keeps the markers and the camera it is given; its MapView draws them. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView mapView;
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	LatLng target = new LatLng(39.915, 116.404);
	float zoom = 12f;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	/** Removes every marker. */
	public void clear() {
		synchronized (markers) {
			markers.clear();
		}
		mapView.postInvalidate();
	}

	/** Only markers are drawn; other overlay kinds are kept out. */
	public void addOverlay(OverlayOptions options) {
		if (options instanceof MarkerOptions && ((MarkerOptions) options).position != null) {
			synchronized (markers) {
				markers.add((MarkerOptions) options);
			}
			mapView.postInvalidate();
		}
	}

	/** Moves the camera at once (the plain renderer does not animate). */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update == null || update.target == null)
			return;
		target = update.target;
		zoom = update.zoom;
		mapView.postInvalidate();
	}
}
