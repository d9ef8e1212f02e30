/*
 * Standalone web layer screen. onCreate sets the layout, and the first onResume configures the
 * WebView, loads the next_url extra and exposes LayerWebBridge to page script as ZalredexHybrid.
 * The page closes the layer by calling closeLayer with a JSON string: a non-empty url and a
 * callback are returned to the opener as RESULT_OK extras, and anything else ends with
 * RESULT_CANCELED. webViewPreference turns on script, DOM storage, geolocation and file access,
 * and picks the cache settings by device model.
 */
package com.zalredex.android.platform.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CacheManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalredex.android.platform.R;
import com.zalredex.android.platform.web.BzChromeClient;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class BzLayerActivity extends Activity {
    protected Activity mActivity;
    protected WebView mWebView;
    protected BzChromeClient mChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_activity);
    }
    @Override
    protected void onResume() {
        if (mWebView == null) { // the page is loaded once; a later resume keeps it
            String nextUrl = getIntent().getStringExtra("next_url");
            mWebView = (WebView)findViewById(R.id.webview);
            webViewPreference();
            mActivity = this;
            mWebView.loadUrl(nextUrl);
            // Page script reaches closeLayer through the name ZalredexHybrid.
            mWebView.addJavascriptInterface(new LayerWebBridge(), "ZalredexHybrid");
        }
        super.onResume();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void webViewPreference() {
        // Looks the view up again itself, so it does not depend on mWebView already being
        // assigned.
        mWebView = (WebView)findViewById(R.id.webview);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        WebSettings webSetting = mWebView.getSettings();
        // Javascript Enabled
        webSetting.setJavaScriptEnabled(true);

        // Plugin On
        webSetting.setPluginState(WebSettings.PluginState.ON);

        // GPS Enabled
        webSetting.setGeolocationEnabled(true);

        // Load Image
        webSetting.setLoadsImagesAutomatically(true);

        webSetting.setLightTouchEnabled(false);

        // Local Storage for HTML5
        webSetting.setDomStorageEnabled(true);

        // File access
        webSetting.setAllowFileAccess(true);

        // 줌 컨트롤 막기
        webSetting.setBuiltInZoomControls(false);

        // 특정 모델(SHW-, SHV-, IM-)에서는 캐쉬를 사용하지 않음
        String deviceType = android.os.Build.MODEL;
        if((deviceType.contains("SHW-") || deviceType.contains("SHV-"))||(deviceType.contains("IM-"))) {
            // Those models load with LOAD_NO_CACHE and also call
            // CacheManager.setCacheDisabled(true) through reflection; any failure of that
            // reflective call is ignored.
            webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
            try {
                Method disabledMethod = CacheManager.class.getDeclaredMethod("setCacheDisabled", new Class[] { boolean.class });
                disabledMethod.setAccessible(true);
                disabledMethod.invoke(null, true);
            } catch (Throwable t) {

            }
        } else {
            // Appcache 를 사용하려면 해당 Max size 를 지정해주어야 함
            webSetting.setAppCacheMaxSize(1024 * 1024 * 2);

            // CacheMode android.webkit.WebSettings 에 정의되어 있으며
            // LOAD_DEFAULT, LOAD_NORMAL, LOAD_CACHE_ELSE_NETWORK
            // 등의 모드가 존재
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

            // Application 이 API 를 사용하여 캐쉬한 리소스에 액세스 가능하도록 함
            webSetting.setAppCacheEnabled(true);
        }
        mWebView.clearFocus();
        mWebView.clearHistory();

        // The chrome client receives this activity and is attached after all settings are applied.
        mChromeClient = new BzChromeClient(this);
        mWebView.setWebChromeClient(mChromeClient);
    }

    public class TestWebViewClient extends WebViewClient
    {
        public TestWebViewClient() {
        }

    }

    public class LayerWebBridge {
        /**
         * 레이어 닫기
         */
        @JavascriptInterface
        public void closeLayer(String param) {
            // JSON that cannot be parsed returns without finishing, so the layer stays open. A
            // missing url or callback, or an empty url, cancels. For example,
            // {"url":"a","callback":"f"} finishes with RESULT_OK and both extras.
            JSONObject jsonObject = null;
            String url = "";
            String callback = "";

            try {
                jsonObject = new JSONObject(param);
            } catch (JSONException e) {
                return;
            }

            try {
                url = jsonObject.getString("url");
                callback = jsonObject.getString("callback");
                // An empty url is routed into the same cancel path as a missing key.
                if(url.compareTo("") == 0)
                    throw new JSONException((String) null);
            } catch (JSONException e) {
                mActivity.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.putExtra("callback", callback);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

}
