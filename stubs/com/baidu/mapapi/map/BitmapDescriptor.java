/* Stand-in for Baidu Map SDK's BitmapDescriptor (not the real library, plain map renderer stand-in): names the marker image by its resource id; MapView draws markers as dots in the plain renderer. */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
