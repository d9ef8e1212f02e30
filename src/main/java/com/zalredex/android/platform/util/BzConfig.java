/*
 * Shared string settings kept in the private preferences file "config" through one lazily made
 * instance. loadConfig must run with a context before any get or set, since until then there are
 * no preferences to read or write.
 */
package com.zalredex.android.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 앱의 설정값 (SharedPreferences "config").
 */
public class BzConfig {

	private static BzConfig mInstance = null;
	private SharedPreferences mPreferences = null;

	public static synchronized BzConfig getInstance() {
		if (mInstance == null) mInstance = new BzConfig();
		return mInstance;
	}

	public void loadConfig(Context context) {
		mPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * 저장되지 않은 값은 null
	 */
	public String getConfigString(String key) {
		return mPreferences.getString(key, null);
	}

	public void setConfigString(String key, String value) {
		// commit writes synchronously, so the value is stored when this returns; its result is not
		// checked.
		mPreferences.edit().putString(key, value).commit();
	}
}
