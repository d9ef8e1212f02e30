/*
 * Started service that records the deviceid extra of its latest start and accepts no binding.
 */
package com.zalredex.android.platform.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the platform's ad-campaign client, which is not rebuilt here: it only keeps the
 * device code (extra "deviceid") that it is started with while it runs.
 */
public class BzCampaignService extends Service {

	protected String mDeviceId = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent leaves the previous id in place.
		if (intent != null) {
			mDeviceId = intent.getStringExtra("deviceid");
		}
		// Not recreated if the system kills it, so mDeviceId is empty again until the next start.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind.
		return null;
	}
}
