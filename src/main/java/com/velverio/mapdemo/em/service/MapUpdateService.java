/*
 * Takes map-check requests as intents for an IntentService, which works through queued intents one
 * at a time on a worker thread.
 */
package com.velverio.mapdemo.em.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class MapUpdateService extends IntentService {
	private static final String KEY_OBJ_ID = "objId";
	private static final String KEY_OBJ_MASK = "objMask";
	private static final String KEY_VERSION = "version";
	/**
	 * Packs the object id, mask and version as extras under the class's keys and starts the
	 * service, so each call queues one more intent.
	 */
	public static void startMapCheck(Context ctx, long objId,long objMask,int version){
		Intent intent = new Intent(ctx,MapUpdateService.class);
		intent.putExtra(KEY_OBJ_ID, objId);
		intent.putExtra(KEY_OBJ_MASK, objMask);
		intent.putExtra(KEY_VERSION, version);
		
		ctx.startService(intent);
	}
	// The platform creates the service through this constructor.
	public MapUpdateService() {
		super("MapUpdateService");
	}
	public MapUpdateService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
	
	private void _isNeedUpdate(long objId,long objMask,int version){
		
	}
}
