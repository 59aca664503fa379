/*
 * Keeps the app's message permission name as one reusable string constant.
 */
package com.oblalor.speedgcn;

public final class Manifest {
	
	public static final class permission {
		public static final String C2D_MESSAGE = "com.spider.speedg.im.permission.C2D_MESSAGE";
		
	}

}
