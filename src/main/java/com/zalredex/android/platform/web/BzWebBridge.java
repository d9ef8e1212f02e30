/*
 * Methods a page can call, each forwarding to the activity. Calls arrive on a thread other than
 * the UI thread. Some are wrapped in runOnUiThread; the others call the activity directly, so
 * those activity methods must handle the thread themselves. openLayer starts the layer screen,
 * whose reply returns through the activity's result handling.
 */
package com.zalredex.android.platform.web;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalredex.android.platform.R;
import com.zalredex.android.platform.activity.BzAbstractActivity;
import com.zalredex.android.platform.activity.BzGeneralActivity;
import com.zalredex.android.platform.activity.BzLayerActivity;
import com.zalredex.android.platform.ui.BzSearchWidget;

/**
 * 페이지에서 "ZalredexHybrid" 로 부르는 앱의 기능. 페이지의 호출은 다른 스레드에서 오므로
 * 화면을 건드리는 기능은 UI 스레드에서 실행한다.
 */
public class BzWebBridge {
	protected BzAbstractActivity mActivity;
	protected WebView mWebView;

	public BzWebBridge(BzAbstractActivity activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
	}

	@JavascriptInterface
	public void setBadgeCount(int index, int badgeCount) {
		// Runs on the page's calling thread; setBadgeCount in the activity must move to the UI
		// thread itself.
		mActivity.setBadgeCount(index, badgeCount);
	}

	@JavascriptInterface
	public void setTabBarMode(String button, boolean show) {
		mActivity.setTabBarMode(button, show);
	}

	@JavascriptInterface
	public void setActionBarMode(String button, boolean show) {
		mActivity.setActionBarMode(button, show);
	}

	@JavascriptInterface
	public void showGoTopBtn(boolean isShow) {
		mActivity.showGoTopBtn(isShow);
	}

	@JavascriptInterface
	public void showUpperRightBadge(String badgeNumber) {
		mActivity.showUpperRightBadge(badgeNumber);
	}

	@JavascriptInterface
	public void setRegionButton(final boolean isShow, final boolean isExecuteJSCall) {
		// Posted to the UI thread, so the call returns to the page before the region button
		// changes.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mActivity.setRegionButton(isShow, isExecuteJSCall);
			}
		});
	}

	@JavascriptInterface
	public void setLoadURL(String url) {
		mActivity.setLoadURL(url);
	}

	@JavascriptInterface
	public void invokeVoiceRecognizer(final int vmode) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mActivity.invokeVoiceRecognizer(vmode);
			}
		});
	}

	@JavascriptInterface
	public void getCurrentLocation() {
		// Only BzGeneralActivity screens can find location; on other screens the call is ignored.
		if (!(mActivity instanceof BzGeneralActivity)) return;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				((BzGeneralActivity) mActivity).getCurrentLocation();
			}
		});
	}

	@JavascriptInterface
	public void updateDialog(final String updateUrl, final String tstoreMsg) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mActivity.updateDialog(updateUrl, tstoreMsg);
			}
		});
	}

	@JavascriptInterface
	public void toggleSearchBar() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				((BzSearchWidget) mActivity.findViewById(R.id.search)).toggleSearchBar();
			}
		});
	}

	/**
	 * 레이어 화면을 띄운다. 레이어의 closeLayer 답은 BzAbstractActivity.onActivityResult (request 40) 가 페이지에 전한다.
	 */
	@JavascriptInterface
	public void openLayer(final String url) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(mActivity, BzLayerActivity.class);
				intent.putExtra("next_url", url);
				// Request code 40 is the one the activity's onActivityResult matches; another code
				// would lose the layer's reply.
				mActivity.startActivityForResult(intent, 40);
			}
		});
	}
}
