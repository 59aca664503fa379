/* Stand-in for Baidu Map SDK's BitmapDescriptorFactory (not the real library, plain map renderer stand-in). */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
