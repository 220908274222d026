/*
 * Restores the login token from private preferences at start, then calls JCConfig.initConfig and
 * JCAccount.init in that order with this application.
 */
package com.velverio.emei;

import android.app.Application;
import android.content.Context;

/**
 * Holds the login token in memory. The token is restored at start from the "token" preferences
 * that the login writes, and the positioning settings are read from assets/config.xml.
 */
public class JCApplication extends Application {

	/**
	 * Volatile so a token set on one thread is seen by readers on others; null when no token was
	 * saved.
	 */
	private volatile String token;

	@Override
	public void onCreate() {
		super.onCreate();
		token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", null);
		JCConfig.initConfig(this);
		JCAccount.init(this);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
