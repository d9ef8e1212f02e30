/*
 * Keeps one shared location finder that, once catchCurrentLocation has run, listens to the enabled
 * GPS and network providers and holds the best fix seen so far. Every fix goes through
 * onLocationChanged, which decides whether it replaces the held one, and getCurrentLocationString
 * reads that held fix. This applies both to a provider's last known location and to live updates.
 * stopDetect does nothing until catchCurrentLocation has set a manager, and listening goes on
 * until stopDetect is called.
 */
package com.zalredex.android.platform.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 현재 위치 찾기. catchCurrentLocation 으로 켜진 제공자를 듣기 시작하고, stopDetect 로 멈춘다.
 */
public class BzLocationManager implements LocationListener {

	/** 이만큼 더 새로운 위치는 정확도가 낮아도 받는다 */
	private static final long NEWER_FIX_MS = 2 * 60 * 1000;

	/**
	 * Created lazily by get(); the provider registrations belong to this single instance.
	 */
	private static BzLocationManager mInstance = null;

	private LocationManager mLocationManager = null;
	/**
	 * Reset to null at each catchCurrentLocation so a fix from an earlier search is never kept.
	 */
	private Location mBestLocation = null;

	public static synchronized BzLocationManager get() {
		if (mInstance == null) mInstance = new BzLocationManager();
		return mInstance;
	}

	/**
	 * 0: 켜진 제공자 없음, 1: GPS 만 켜짐, 2: 네트워크 제공자 켜짐
	 */
	public int getEnableProvider(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Network is checked first, so with both providers on the result is 2, not 1.
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return 2;
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) return 1;
		return 0;
	}

	public synchronized void catchCurrentLocation(Context context) {
		// Removing earlier registrations first keeps a repeated call from registering this
		// listener twice for a provider.
		stopDetect();
		mBestLocation = null;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			if (!mLocationManager.isProviderEnabled(provider)) continue;
			// Passing the last known fix through the same rule gives a result before any live
			// update arrives.
			Location last = mLocationManager.getLastKnownLocation(provider);
			if (last != null) onLocationChanged(last);
			// Zero minimum time and distance, so every update the provider makes is delivered
			// here.
			mLocationManager.requestLocationUpdates(provider, 0, 0, this);
		}
	}

	public synchronized void stopDetect() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}

	/**
	 * "위도,경도", 찾은 위치가 없으면 null
	 */
	public synchronized String getCurrentLocationString() {
		if (mBestLocation == null) return null;
		return mBestLocation.getLatitude() + "," + mBestLocation.getLongitude();
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		// Takes the new fix when none is held, when it is more than two minutes newer (150000 ms
		// later wins even with a worse accuracy), or when its accuracy radius is equal or smaller.
		if (mBestLocation == null
				|| location.getTime() - mBestLocation.getTime() > NEWER_FIX_MS
				|| location.getAccuracy() <= mBestLocation.getAccuracy()) {
			mBestLocation = location;
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
