/* Stand-in for Google Play services Maps' BitmapDescriptor (not the real library, plain map renderer stand-in): names the marker image by resource id; the plain renderer draws markers as dots. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
