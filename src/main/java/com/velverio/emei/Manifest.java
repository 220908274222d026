/*
 * Holds the name of the app's custom push-message permission as a constant.
 */
package com.velverio.emei;

// Aapt emitted resource defines. 
public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.velverio.emei.permission.JPUSH_MESSAGE";
	}
}
