/*
 * Builds feature URLs once, at class load, by appending fixed paths to UrlConfig's base path.
 */
package com.velverio.emei.util;

import com.velverio.emei.config.UrlConfig;

public class Global {
	public static String HOST = UrlConfig.path;
	
	public static String SUBLIST = HOST + "/posts.app";
	
	public static String YIFK = HOST + "/feedbacks.app";
}
