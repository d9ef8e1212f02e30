/*
 * Button showing the chosen city; setRegion also saves province and city to the shared config and
 * returns both as JSON.
 */
package com.zalredex.android.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalredex.android.platform.BzGlobalDefine;
import com.zalredex.android.platform.util.BzConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 지역 버튼. 고른 지역 (시·도, 시·군·구) 을 저장하고 시·군·구를 보여준다.
 */
public class BzRegionButton extends Button {

	public BzRegionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 지역을 BzConfig 의 PROV, CITY 에 저장하고 {"prov": ..., "city": ...} 를 돌려준다.
	 * 지역이 없으면 지역 목록의 첫 항목을 쓴다.
	 */
	public JSONObject setRegion(Context context, String prov, String city) {
		// If either part is null, both fall back to the first province and its first city, so a
		// province with no city is never kept.
		if (prov == null || city == null) {
			prov = BzGlobalDefine.REGION_GROUPS[0];
			city = BzGlobalDefine.REGION_CHILDREN[0][0];
		}
		BzConfig config = BzConfig.getInstance();
		// loadConfig must come before the setters, since BzConfig has no preferences until it is
		// loaded.
		config.loadConfig(context);
		config.setConfigString("PROV", prov);
		config.setConfigString("CITY", city);
		// Shows only the city, not the province.
		setText(city);

		JSONObject region = new JSONObject();
		try {
			region.put("prov", prov);
			region.put("city", city);
		} catch (JSONException e) {
			// 문자열 값은 실패하지 않는다
		}
		return region;
	}
}
