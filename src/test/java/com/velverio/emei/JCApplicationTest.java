package com.velverio.emei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JCApplicationTest {

	/** The start reads config.xml (present or not) and restores the token the login saved. */
	@Test
	public void startRestoresSavedToken() {
		JCApplication app = (JCApplication) RuntimeEnvironment.getApplication();
		assertNull(app.getToken());
		app.getSharedPreferences("token", 0).edit().putString("token", "t1").commit();
		app.onCreate();
		assertEquals("t1", app.getToken());
	}
}
