/*
 * WebChromeClient that copies page load progress (0 to 100) to an optional progress bar and grants
 * every page's geolocation request.
 */
package com.zalredex.android.platform.web;

import android.app.Activity;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 페이지 읽기 진행을 프로그레스바에 보여주고, 페이지의 위치 정보 요청을 허용한다.
 */
public class BzChromeClient extends WebChromeClient {
	protected Activity mActivity;
	protected ProgressBar mProgressBar = null;

	public BzChromeClient(Activity activity) {
		mActivity = activity;
	}

	/**
	 * null 이면 진행 상황을 보여주지 않는다.
	 */
	public void setProgressbar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (mProgressBar != null) {
			mProgressBar.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// Allows this origin without retaining the answer, so the page asks again next time and
		// gets the same answer.
		callback.invoke(origin, true, false);
	}
}
