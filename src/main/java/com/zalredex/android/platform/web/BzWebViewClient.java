/*
 * Routes each link the WebView tries to open. Special schemes (ISP payment, mailto, tel, market)
 * go to outside apps through intents. Frame and video wrapper links are unwrapped and opened
 * through a view intent or a landscape activity. Some hosts open in a new instance of the
 * reference activity, and the rest load in this WebView. shouldOverrideUrlLoading returns true, so
 * the WebView does not load the URL itself, except when the ISP app is missing. Page start stops
 * the shared JavaScript pool; page finish restarts it on the view, hides the progress bar and
 * syncs cookies.
 */
package com.zalredex.android.platform.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalredex.android.platform.R;
import com.zalredex.android.platform.activity.BzAbstractActivity;
import com.zalredex.android.platform.util.AllenRegEx;
import com.zalredex.android.platform.util.BzJavascriptPool;

import java.net.URLDecoder;

public class BzWebViewClient extends WebViewClient {
	protected BzAbstractActivity mActivity;
	protected ProgressBar mProgressBar;
	protected boolean mIsLoading;
	/**
	 * The activity class that moveToNewActivity launches for links that open in a new screen.
	 */
	protected Class<? extends Activity> mRefClass;

	public BzWebViewClient(final BzAbstractActivity context, final ProgressBar progressBar, final Class<? extends Activity> refClass) {
		mActivity = context;
		mProgressBar = progressBar;
		mIsLoading = false;
		mRefClass = refClass;
	}

	/**
	 * 이 메서드는 Landscape 를 위한 Activity 클래스를 반환합니다.
	 * 만일, Landscape 기능을 구현해야 하는 Activity 클래스가 있다면
	 * 그 클래스를 반환해야 합니다.
	 * 해당 클래스의 구현이 없다면, null 을 반환 합니다.
	 */
	protected Class<? extends Activity> getLandscapeActivity() {
		// Returns null by default, yet video?url= links pass this value to the Intent constructor,
		// so a subclass must return a class for those links to open.
		return null;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

		// Starts as true, so the WebView does not load the URL itself; only the missing-ISP-app
		// branch sets it to false.
		boolean result = true;

		if (url.startsWith("ispmobile:")) { //ISP 개인 안심 결제
			Uri uri = Uri.parse(url);
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			try {
				mActivity.startActivity(intent);

				if (url.startsWith("ispmobile://")) {
					//ISP앱 실행
					mActivity.finish();
				}
			} catch (ActivityNotFoundException e) {

				if (url.startsWith("ispmobile://")) {
					// ISP 앱이 없으면 빈 페이지를 로드함
					view.loadData("<html><body></body></html>", "text/html", "euc-kr");
					result = false;
				}
			}
		} else if (url.startsWith("mailto:")) {

			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			try {
				mActivity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no app on this device takes the link
			}

		} else if (url.startsWith("tel:")) {

			final Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(url));
			try {
				mActivity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no app on this device takes the link
			}

		} else if (url.startsWith("market://")) {

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no app on this device takes the link
            }

        } else if (url.contains("frame?url=") || url.contains("reserv/?url") || url.contains("reserv?url")) {

        	String[] urlSplit = url.split("url=");
        	String frameUrl;
        	try {
        		frameUrl = URLDecoder.decode(urlSplit[1].split("&")[0]);
        	} catch (IllegalArgumentException e) {
        		return result; // a malformed escape: the link is not followed
        	}

        	final Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setData(Uri.parse(frameUrl));
        	mActivity.startActivity(intent);

		} else if (url.contains("video?url=")) {

        	String[] urlSplit = url.split("url=");
        	String youtubeUrl;
        	try {
        		// Unlike the frame case, everything after "url=" is decoded, so any later
        		// parameters remain part of the video URL.
        		youtubeUrl = URLDecoder.decode(urlSplit[1]);
        	} catch (IllegalArgumentException e) {
        		return result; // a malformed escape: the link is not followed
        	}

			final Intent intent = new Intent(mActivity, getLandscapeActivity());
			intent.putExtra("next_url", youtubeUrl);
			intent.putExtra("title", "예고편 보기");
			intent.putExtra("btn", "setting");

			// Uses request code 1, the same code as moveToNewActivity, so a result handler cannot
			// tell the two apart by code alone.
			mActivity.startActivityForResult(intent, 1);

		} else {
			// Links to the two fixed profile pages open in an outside browser. Other links from
			// those sites, and links carrying a redirect parameter, load in place.
			if (!url.contains("http://www.facebook.com/examplecorp") && !url.contains("http://twitter.com/#!/examplecorp")) {

				// 트위터 및 페이스북 로그인 창은 별 다른 처리 없이 그냥 연다
				if (url.contains("twitter.com/oauth") || url.contains("facebook.com")) {
					view.loadUrl(url);

				} else if (url.contains("&redirect=") || url.contains("?redirect=")) {
					view.loadUrl(url);
				} else {

					final int idx = url.indexOf("/out/link?url=");
					final String refineURL;

					if (idx != -1) {
						// 14 is the length of "/out/link?url=", so the target is everything after
						// it, taken without URL-decoding.
						refineURL = url.substring(idx + 14);

						try {
							final Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(refineURL));
							mActivity.startActivity(intent);
						} catch (final NullPointerException e) {

						} catch (final ActivityNotFoundException e) {
							Toast.makeText(mActivity, "오류(코드:11)가 발생했습니다. ㅠㅠ \n게시판에 남겨주시면 다음 업데이트 시 수정하도록 하겠습니다.", Toast.LENGTH_LONG).show();
						}
					} else if (url.contains("naver.com")) {
                        // Both host checks open a new reference-class activity, but only this one
                        // asks for the tab bar to be hidden there.
                        moveToNewActivity(url, true);

					} else if (url.contains("examplecorp.example")) {
                        moveToNewActivity(url, false);

					} else {
					    // All remaining links load in this WebView, and the tab bar is hidden.
					    view.loadUrl(url);
						mActivity.hideTabbar();
					}
				}

			} else {
				// 트위터 및 페이스북 페이지에서 선택한 상황에서는 인텐트를 통해서 웹 브라우저를 열도록 함
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				mActivity.startActivity(intent);
			}
		}

		return result;
	}

    public void moveToNewActivity(final String url, final boolean isHideTabBar) {
        Intent intent = new Intent(mActivity, mRefClass);
        // The URL goes to setupActivityIntent before the optional extras below are added.
        BzAbstractActivity.setupActivityIntent(mActivity, intent, url);

        // The contains check gates the regex, and the value is added only when decoding succeeds.
        // For example, "?q=1&search_flag=on%20x" adds search_flag "on x".
        if (url.contains("&search_flag") || url.contains("?search_flag")) {
            String searchFlag;
            if ((searchFlag = AllenRegEx.getURLdecodeWithParam(url, "search_flag")) != null) {
                intent.putExtra("search_flag", searchFlag);
            }
        }

        // The ad parameter follows the same rule; requiring "?ad=" or "&ad=" keeps a parameter
        // such as "bad=" from matching.
        if (url.contains("?ad=") || url.contains("&ad=")) {
            String adFlag;
            if ((adFlag = AllenRegEx.getURLdecodeWithParam(url, "ad")) != null) {
                intent.putExtra("ad", adFlag);
            }
        }

        if (isHideTabBar) {
            intent.putExtra("tabbar", "hide"); // Tab Bar 숨기기
        }

        mActivity.startActivityForResult(intent, 1);
        // Must follow the start call so that it replaces the transition of the activity just
        // started.
        mActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }


	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		mActivity.showNetworkError();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Stopped here and started again with the view in onPageFinished, so the pool stays
		// stopped while a page is loading.
		BzJavascriptPool.getInstance().stop();
	}

	@Override
	public void onPageFinished(WebView view, String url) {

		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		BzJavascriptPool.getInstance().start(view);
		// Persists the cookies after each finished page.
		CookieSyncManager.getInstance().sync();

		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Unlike onReceivedError, no network-error screen is shown here; the load simply stops.
		handler.cancel(); // SSL 오류가 있는 페이지는 로드하지 않음
	}
}
