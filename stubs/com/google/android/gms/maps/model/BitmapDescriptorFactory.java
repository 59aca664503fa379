/* Stand-in for Google Play services Maps' BitmapDescriptorFactory (not the real library, plain map renderer stand-in). */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
