package com.velverio.emei.util;

public class Global {
	/**
	 * SUBLIST and YIFK are built from HOST when the class loads. Reassigning HOST later does not
	 * change them.
	 */
	public static String HOST = "http://api.venue.example";
	
	public static String SUBLIST = HOST + "/posts.app";
	
	public static String YIFK = HOST + "/feedbacks.app";
}
