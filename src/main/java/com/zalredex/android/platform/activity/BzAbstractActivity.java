/*
 * Hosts a hybrid screen: a WebView page framed by a native navigation bar, a search widget, and a
 * bottom bar that acts as a tab bar, an action bar or a chat input, all chosen from Intent extras
 * in onCreate. Native events reach the page in two ways: JavaScript calls queued through
 * BzJavascriptPool, or javascript: URLs loaded directly. The page calls back through the
 * ZalredexHybrid bridge and the public methods here, many of which post their work to the UI
 * thread. New screens are new instances of the subclass's general activity class, with extras
 * built by setupActivityIntent from the next URL's query parameters. Results come back through
 * request codes and result codes, and subclasses supply the service URLs, the tab resources and
 * the tab and back behaviour.
 */
package com.zalredex.android.platform.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CacheManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.zalredex.android.platform.BzGlobalDefine;
import com.zalredex.android.platform.R;
import com.zalredex.android.platform.ui.BzBottomBar;
import com.zalredex.android.platform.ui.BzChattingInput;
import com.zalredex.android.platform.ui.BzExpandableListAdapter;
import com.zalredex.android.platform.ui.BzNavigationBar;
import com.zalredex.android.platform.ui.BzRegionButton;
import com.zalredex.android.platform.ui.BzSearchWidget;
import com.zalredex.android.platform.util.AllenRegEx;
import com.zalredex.android.platform.util.BzConfig;
import com.zalredex.android.platform.util.BzJavascriptPool;
import com.zalredex.android.platform.util.BzPhoneInfoInvestigator;
import com.zalredex.android.platform.web.BzChromeClient;
import com.zalredex.android.platform.web.BzWebBridge;
import com.zalredex.android.platform.web.BzWebViewClient;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself receives the callbacks of the navigation bar, the bottom bar, the search
 * widget and the geolocation prompt, so each view reports straight to it.
 */
public abstract class BzAbstractActivity extends Activity implements GeolocationPermissions.Callback, 
BzNavigationBar.OnNavigationClick, BzBottomBar.OnBottomBarClick, BzSearchWidget.OnSearchListener {

	public static final int UPPER_RIGHT_MAP = 1;
	public static final int UPPER_RIGHT_HOME = 2;

	protected WebView mWebView;
	protected BzChromeClient mChromeClient;
	protected Context mContext;
	protected ProgressBar mProgressBar;
	protected ViewSwitcher mSwitcher;

	protected BzNavigationBar mNavbar = null;
	protected BzBottomBar mBottomBar = null;
	protected BzSearchWidget mSearchBar = null;
	protected String mSearchFlag = null;

	protected String mLoadURL;
	protected int mVoiceMode;
	protected int mPageWebVersion;
	/**
	 * Set from outside through setProgressDialog and dismissed and dropped in onPause, so it never
	 * outlives the visible screen.
	 */
	protected ProgressDialog mMapLoadingProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// The transition is overridden before super.onCreate so the slide-up entry applies to this
		// launch; the same "animation" extra later picks the matching exit in finish and
		// onBackButton.
		boolean isAnimation = intent.getBooleanExtra("animation", false);
		if (isAnimation) {
			overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out);
		}

		// Setup Main activity
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mContext = this;

		//search bar
		mSearchBar = (BzSearchWidget) findViewById(R.id.search);
		mSearchBar.setOnSearchListener(this);

		// find swithcer
		mSwitcher = (ViewSwitcher) findViewById(R.id.mainSwitcher);
		//webView preferences
		webViewPreference();
		mWebView.addJavascriptInterface(new BzWebBridge(this, mWebView), "ZalredexHybrid");

		//progress Bar
		mProgressBar = (ProgressBar) findViewById(R.id.loadingProgressbar);
		mProgressBar.setVisibility(ProgressBar.VISIBLE);
		mWebView.setWebViewClient(new BzWebViewClient(this, mProgressBar, getGeneralActivityClass()));

		// navigation & bottom tab bar
		mNavbar = (BzNavigationBar) findViewById(R.id.nav_bar);
		// Extras come from setupActivityIntent: "nav" defaults to true, and a popup screen gets
		// the popup style in place of the titled bar with its button and region flag.
		if(getIntent().getBooleanExtra("nav", true)) {
			if(getIntent().getBooleanExtra("popup", false)) {
				mNavbar.setupPopup(getIntent().getStringExtra("title"), false);
			} else {
				mNavbar.setupNavibar(getIntent().getStringExtra("title"), getIntent().getStringExtra("btn"), getIntent().getBooleanExtra("region", false));
			}
			mNavbar.setNavigationListener(this);
		} else {
			mNavbar.setVisibility(View.GONE);
		}

		//setup Tab or Action Bar
		mBottomBar = (BzBottomBar) findViewById(R.id.bottom_bar);
		// A missing or unknown "tabbar" value falls through to the full tab bar branch; "hide",
		// "action" and "talk" each select a different bottom area.
		String tabMode = getIntent().getStringExtra("tabbar");
		if (tabMode != null && tabMode.equals("hide")) {
			mBottomBar.setVisibility(View.GONE);
		} else if (tabMode != null && tabMode.equals("action")) {
			mBottomBar.setupActionBar(this);
		} else if (tabMode != null && tabMode.equals("talk")) {
			mBottomBar.setVisibility(View.GONE);
			BzChattingInput chatBox = (BzChattingInput) findViewById(R.id.chatting_bar);
			if (chatBox != null) {
				chatBox.setVisibility(View.VISIBLE);
			}
			// setup margin bottom
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) findViewById(R.id.mainSwitcher).getLayoutParams();
			param.addRule(RelativeLayout.ABOVE, R.id.chatting_bar);
			findViewById(R.id.mainSwitcher).setLayoutParams(param);
			findViewById(R.id.mainSwitcher).invalidate();
		} else {
			//get current tab indenx
			int tab_idx = -1;
			try {
				// A missing "tab" extra makes parseInt(null) throw NumberFormatException, so
				// tab_idx stays -1; "2" yields index 2.
				tab_idx = Integer.parseInt(intent.getStringExtra("tab"));
			} catch (NumberFormatException e) {
			}
			//setup tab and adjust webview
			mBottomBar.setupTabBar(this, tab_idx, getTabBarResourceId());
			// setup margin bottom
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) findViewById(R.id.mainSwitcher).getLayoutParams();
			param.addRule(RelativeLayout.ABOVE, R.id.bottom_bar);
			findViewById(R.id.mainSwitcher).setLayoutParams(param);
			findViewById(R.id.mainSwitcher).invalidate();

			updateTabBar();
		}

		// Creates the singleton that onResume and the region dialog later fetch with getInstance,
		// so it has to exist before those run.
		CookieSyncManager.createInstance(this);
	}

	@Override
	protected void onResume() {
		// With no active network, the cookie sync, badge refresh and WebView resume are all
		// skipped, and only the framework resume runs.
		if (!checkInternetConnection()) {
			super.onResume();
		} else {
			mWebView = (WebView)findViewById(R.id.webview);
			CookieSyncManager.getInstance().sync();
			updateTabBar();
			resumeWebView();
			super.onResume();
		}
	}

	@Override
	protected void onPause() {
		// Dismisses a loading dialog handed over through setProgressDialog before the activity
		// leaves the foreground.
		if( mMapLoadingProgressDialog != null ){
			mMapLoadingProgressDialog.dismiss();
			mMapLoadingProgressDialog = null;
		}
		pauseWebView();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes to the subclass's onActivityBack while a WebView exists, and
		// returning true keeps the framework from finishing the activity by default.
		if ((mWebView != null) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			onActivityBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void webViewPreference() {
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setPluginState(WebSettings.PluginState.ON);
		webSetting.setGeolocationEnabled(true);
		webSetting.setLoadsImagesAutomatically(true);
		webSetting.setLightTouchEnabled(false);
		webSetting.setDomStorageEnabled(true);
		webSetting.setAllowFileAccess(true);

		// these device models get no web cache
		String deviceType = Build.MODEL;
		// Build.MODEL is matched against these prefixes; any model containing one of them takes
		// the no-cache branch.
		boolean isSAMSUNG_BUGGY_DEVICE = deviceType.contains("SHW-")
				|| deviceType.contains("SHV-")
				|| deviceType.contains("IM-");

				if(!isSAMSUNG_BUGGY_DEVICE) {
					webSetting.setAppCacheEnabled(true);
					// Caps the application cache at 2 * 1024 * 1024 = 2,097,152 bytes.
					webSetting.setAppCacheMaxSize(2 * 1024 * 1024);       
					webSetting.setCacheMode(WebSettings.LOAD_NORMAL);
				} else {
					webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
					try { 
						// Reaches the non-public static CacheManager.setCacheDisabled by
						// reflection; invoke gets a null target because the method is static, and
						// any failure is swallowed so setup continues with LOAD_NO_CACHE alone.
						Method m = CacheManager.class.getDeclaredMethod("setCacheDisabled", boolean.class);
						m.setAccessible(true);
						m.invoke(null, true);
					} catch(Throwable e) { } 
				}

				mWebView.clearFocus();
				mWebView.clearHistory();

				mChromeClient = new BzChromeClient(this);
				mWebView.setWebChromeClient(mChromeClient);
				mChromeClient.setProgressbar((ProgressBar) findViewById(R.id.loadingProgressbar));
				// Hands this activity to the chrome client as the geolocation callback, with an
				// empty origin.
				mChromeClient.onGeolocationPermissionsShowPrompt("", this);
	}

	protected boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Counts a connection that is still being set up as online, not only a fully connected
		// one.
		return (activeNetwork != null) 
				&& (activeNetwork.isConnectedOrConnecting());
	}

	protected void showInternetNotConnectDialog() {
		AlertDialog.Builder alert_internet_status = new AlertDialog.Builder(this);
		alert_internet_status.setTitle(getString(R.string.internet_no_use_title));
		alert_internet_status.setMessage(getString(R.string.internet_no_use_notice));
		alert_internet_status.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
			// 종료 버튼
			public void onClick(DialogInterface dialog, int which) {
				// Result code 3 signals exit to the caller; the options menu's exit item uses the
				// same code.
				setResult(3);
				finish();
			}
		});
		alert_internet_status.show();
	}



	public void setLocationProv2(String prov, String city) {
		// JSONObject.quote turns each value into a quoted, escaped JavaScript string literal, so a
		// name with a quote or backslash cannot break the queued call.
		BzJavascriptPool.getInstance().add(mWebView, "setLocationProv2(" + JSONObject.quote(prov) + "," + JSONObject.quote(city) + ")");
	}

	@Override
	public void invoke(String origin, boolean allow, boolean retain) {
	}

	public void onRegionChange(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("지역설정");

		ExpandableListView myList = new ExpandableListView(this);
		ExpandableListAdapter myAdapter = new BzExpandableListAdapter(this);
		myList.setAdapter(myAdapter);
		myList.setMinimumHeight(35);
		builder.setView(myList);
		final AlertDialog dialog = builder.create();

		myList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				// The picked child's name and its group's name come from parallel arrays in
				// BzGlobalDefine, indexed by group and then by child position.
				final String region = BzGlobalDefine.REGION_CHILDREN[groupPosition][childPosition];
				final int groupIndex = groupPosition;

				runOnUiThread(new Runnable() {
					public void run() {
						setProvRegion(BzGlobalDefine.REGION_GROUPS[groupIndex], region);
					}
				});
				// Flushes cookies right after the region changes so the page sees the new state on
				// its next request.
				CookieSyncManager.getInstance().sync();
				dialog.dismiss();
				return true;
			}
		});
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(getString(R.string.menu_exit)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}

	public void setProvRegion(String prov, String city) {
		if (prov == null || city == null) return;

		BzRegionButton button = (BzRegionButton) findViewById(R.id.region_button);
		// The button returns a JSON object with "prov" and "city"; those values, not the raw
		// arguments, are sent to the page, and a missing key ends the call silently.
		JSONObject obj = button.setRegion(mContext, prov, city);
		String provToCall,cityToCall;
		try {
			provToCall = obj.getString("prov");
			cityToCall = obj.getString("city");
		} catch (JSONException e) {
			return;
		}
		setLocationProv2(provToCall, cityToCall);
	}

	protected void startActivityWithURL(String url) {
		Intent intent = new Intent(mContext, getGeneralActivityClass());
		setupActivityIntent(this, intent, url);
		// Request code 1 marks child screens; their result codes 2 (home) and 3 (exit) are how
		// finish requests travel back up the stack.
		startActivityForResult(intent, 1);

		// transition animation
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	public static void setupActivityIntent(Context context, Intent intent, String url) {
		// The full URL is passed on as "next_url"; each other extra is one decoded query parameter
		// of that URL.
		intent.putExtra("next_url", url);

		String title = AllenRegEx.getURLdecodeWithParam(url, "title");
		// An absent or empty title parameter falls back to the app's main title string.
		if(title == null || title.compareTo("") == 0) {
			title = context.getString(R.string.main_title);
		}
		intent.putExtra("title", title);
		intent.putExtra("tabbar", AllenRegEx.getURLdecodeWithParam(url, "tabbar"));
		intent.putExtra("btn", AllenRegEx.getURLdecodeWithParam(url, "btn"));
		intent.putExtra("tab", AllenRegEx.getURLdecodeWithParam(url, "tab"));

		String regionFlag = AllenRegEx.getURLdecodeWithParam(url, "region");
		// Only presence matters: any non-empty "region" value turns the flag on, whatever the
		// value is.
		if(regionFlag != null &&  regionFlag.compareTo("") != 0) {
			intent.putExtra("region", true);
		} else {
			intent.putExtra("region", false);
		}

		// 네비게이션바 숨김
		String navigationHiddenFlag = AllenRegEx.getURLdecodeWithParam(url, "nav");
		// The flag is inverted: a non-empty "nav" parameter hides the navigation bar, so for
		// "?nav=1" the extra is false.
		if(navigationHiddenFlag != null &&  navigationHiddenFlag.compareTo("") != 0) {
			intent.putExtra("nav", false);
		} else {
			intent.putExtra("nav", true);
		}
	}


	public void invokeVoiceRecognizer(int vmode) {
		PackageManager pm = getPackageManager();
		// Launches recognition only when some activity can handle the speech intent; otherwise the
		// call does nothing and mVoiceMode keeps its old value.
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			// Stored so onActivityResult knows whether to send every match or to let the user pick
			// one.
			mVoiceMode = vmode;
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.KOREA.toString());
			startActivityForResult(intent, 20);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 20 && resultCode == RESULT_OK) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// List.toString gives the bracketed, comma-separated form, so matches ["a","b"] become
			// "[a, b]".
			String returnall = matches.toString();
			if ( matches.isEmpty() ) {
				Toast.makeText(mContext, getString(R.string.error_voice_no_recognize), Toast.LENGTH_SHORT).show();
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			final String[] voice_candidate = matches.toArray(new String[] {});
			// Mode 0 sends that whole joined string as one argument; any other mode shows a
			// chooser and sends only the chosen match.
			if (mVoiceMode == 0) { // pass all results
				BzJavascriptPool.getInstance().add(mWebView, "setVoiceRecognition(" + JSONObject.quote(returnall) + ")");
				return;
			} else { // show list selection
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.voice_select)
				.setItems(voice_candidate, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							BzJavascriptPool.getInstance().add(mWebView, "setVoiceRecognition(" + JSONObject.quote(voice_candidate[which]) + ")");
						} catch (Exception e) {
							Toast.makeText(mContext, mContext.getString(R.string.error_voice_recognize), Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				}).setCancelable(true).create().show();
			}
		} else if (requestCode == 4 && resultCode == RESULT_OK) {
			// Request code 4 returns a picked address. With no data, an empty string is sent;
			// otherwise address, latitude and longitude are joined with commas, and a missing
			// coordinate becomes 0.0.
			if (mWebView != null) {
				if (data == null) {
					BzJavascriptPool.getInstance().add(mWebView, "setAddress('')");
				} else {
					String result_address = data.getStringExtra("ADDRESS");
					double result_lat = data.getDoubleExtra("MAP_LAT", 0);
					double result_lng = data.getDoubleExtra("MAP_LNG", 0);
					BzJavascriptPool.getInstance().add(mWebView, "setAddress(" + JSONObject.quote(result_address+","+result_lat+","+result_lng) + ")");                                        
				}
			}
		} else if( (requestCode == 40) && (resultCode == RESULT_OK) ) {            // 메뉴 코드 리스폰스
			if(mWebView != null && data != null) {
				String nextUrl = data.getStringExtra("url");
				String callback = data.getStringExtra("callback");
				// The callback name comes from the result Intent and is built into script text, so
				// it is only run if it looks like a plain dotted function name.
				if (isFunctionName(callback)) {
					BzJavascriptPool.getInstance().add(mWebView, callback + "(" + JSONObject.quote(nextUrl) + ")");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Accepts only Java identifier characters and dots, so "menu.onPick" passes while
	 * "f();alert(1)" or an empty or null name is rejected.
	 */
	private static boolean isFunctionName(String name) {
		if (name == null || name.length() == 0) return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c != '.' && !Character.isJavaIdentifierPart(c)) return false;
		}
		return true;
	}

	/**
	 * Passing null starts at the app cache directory. Subdirectories are emptied recursively but
	 * kept; only files are deleted. A null listing throws inside the try and is swallowed.
	 */
	protected void clearApplicationCache(java.io.File dir){
		if (dir==null) {
			dir = getCacheDir();
		}
		if (dir==null) return;

		java.io.File[] children = dir.listFiles();
		try{
			for (int i=0;i<children.length;i++) {
				if (children[i].isDirectory()) {
					clearApplicationCache(children[i]);
				} else {
					children[i].delete();
				}
			}
		} catch (Exception e) {
		}
	}

	public void onTryRefresh(View view) {
		// Pairs with showNetworkError: it flips the switcher back to the page, then reloads the
		// URL saved there, or reloads in place if none was saved.
		mSwitcher.showPrevious();
		if(mLoadURL != null) {
			mWebView.loadUrl(mLoadURL);
		} else {
			mWebView.reload();
		}
	}

	public void showNetworkError() {
		// The URL is saved before the page is replaced with about:blank, so onTryRefresh can
		// return to it.
		mLoadURL = mWebView.getUrl();
		mWebView.loadUrl("about:blank");
		mSwitcher.showNext();
	}

	public void setLoadURL(String url) {
		mLoadURL = url;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().equals(getString(R.string.menu_home))) {
			setResult(2);
			finish();
		} else if (item.getTitle().equals(getString(R.string.exit))) {
			setResult(3);
			finish();
		} else if (item.getTitle().equals(getString(R.string.menu_about))) {
			BzPhoneInfoInvestigator phoneInfo = new BzPhoneInfoInvestigator(this);
			String message = 
					"버전 " + phoneInfo.getAppVersion() + "\n"
							+ getString(R.string.app_name) + " " + getString(R.string.menu_about_message);
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle("정보")
			.setMessage(message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.show();
		}
		if (item.getTitle().equals(getString(R.string.menu_refresh))) {
			String base_url = mWebView.getUrl();
			// Pages whose URL contains "/first" reload from the service base URL. Others get a
			// refresh parameter added with "&" or "?" depending on whether a query already exists,
			// so the URL differs from the cached one.
			if (base_url.contains("/first")) {
				// nextInt() % 1000 keeps the sign of nextInt, so the value ranges from -999 to
				// 999.
				mWebView.loadUrl(getServiceBaseURL() + "?refresh="+ ((new Random()).nextInt()%1000));
			} else if (base_url.contains("?")) {
				mWebView.loadUrl(base_url + "&refresh=" + ((new Random()).nextInt()%1000));
			} else {
				mWebView.loadUrl(base_url + "?refresh=" + ((new Random()).nextInt()%1000));
			}
		}
		return true;
	}

	public void setRegionButton(boolean isShow, boolean isExecuteJSCall) {
		if (isShow) { 
			BzConfig config = BzConfig.getInstance();
			// The config is reloaded before reading, so the button shows the last stored PROV and
			// CITY values.
			config.loadConfig(this);
			String city = config.getConfigString("CITY");
			String prov = config.getConfigString("PROV");

			BzRegionButton button = (BzRegionButton) findViewById(R.id.region_button);
			button.setVisibility(View.VISIBLE);
			JSONObject obj = button.setRegion(mContext, prov, city);

			String provToCall,cityToCall;
			try {
				provToCall = obj.getString("prov");
				cityToCall = obj.getString("city");

				// The button is updated either way; the page is only told about the region when
				// isExecuteJSCall is true.
				if(!isExecuteJSCall) return;
			} catch (JSONException e) {
				return;
			}
			setLocationProv2(provToCall, cityToCall);
		} else { 
			((BzRegionButton) findViewById(R.id.region_button)).setVisibility(View.GONE);
		}
	}

	protected void navigationButtonClick(String type) {
		// Each navigation-bar button type maps to a fixed page function; an unknown type does
		// nothing.
		if(type.equals("setting")) {
			mWebView.loadUrl("javascript:view_setting()");
		} else if(type.equals("review")) {
			mWebView.loadUrl("javascript:review_add()");
		} else if(type.equals("photo")) {
			mWebView.loadUrl("javascript:photo_add()");
		} else if(type.equals("help")) {
			mWebView.loadUrl("javascript:view_help()");
		} else if(type.equals("ok")) {
			mWebView.loadUrl("javascript:upload()");
		} else if(type.equals("upload")) {
			mWebView.loadUrl("javascript:upload()");
		} else if(type.equals("my")) {
			mWebView.loadUrl("javascript:view_my()");
		} else if(type.equals("map")) {
			mWebView.loadUrl("javascript:view_map()");
		} else if(type.equals("home")) {
			Intent intent = new Intent();
			// "home" finishes with RESULT_OK and an ACTIVITY_REPONSE extra of 2, unlike the menu's
			// home item, which uses result code 2 directly.
			intent.putExtra("ACTIVITY_REPONSE", 2);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onButton(String type) {
		navigationButtonClick(type);
	}

	@Override
	public abstract void onTabButtonClick(View v);
	
	public abstract void setTabButtonStatus(String button, boolean show);
	
	public abstract Class<? extends BzAbstractActivity> getGeneralActivityClass();

	public abstract Class<? extends BzMapActivity> getMapActivityClass();

	public abstract String getServiceBaseURL();

	public abstract String getServiceHomeUrl();

	public abstract String getServiceSearchURL();

	public abstract String getServiceName();

	public abstract int[] getTabBarResourceId();

	public abstract void updateDialog(String updateUrl, String tstoreMsg);

	protected abstract void onActivityBack();

	@Override
	public void onQuery(String query)
	{
		// An empty query only shows a toast. Otherwise the query is URL-encoded and added to the
		// search URL, which must already contain a "?" because these parameters start with "&".
		if (query.equals("")) {
			Toast.makeText(this, getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
		} else {
			String search_flag = getIntent().getStringExtra("search_flag");
			// (int)(Math.random() * 998 + 1) gives a value from 1 to 998, making each search URL
			// unique.
			String url = getServiceSearchURL() + "&query=" + Uri.encode(query) + "&v=" + (int)(Math.random() * 998 + 1);
			if (search_flag != null){
				url += "&search_flag=" + search_flag;
			}
			startActivityWithURL(url);
		}
	}

	@Override
	public void onBackButton()
	{
		// The search bar is hidden before finishing; the slide-up exit is applied again here when
		// the screen was opened with animation.
		mSearchBar.hideSearchBar();

		setResult(Activity.RESULT_OK);
		finish();

		boolean isAnimation = getIntent().getBooleanExtra("animation", false);
		if (isAnimation) {
			overridePendingTransition(0, R.anim.slide_out_up);
		}
	}

	public void setBadgeCount(int index, int badgeCount) {
		// The badge is stored in the "tab" preferences under one "badge" key; commit writes it
		// synchronously before updateTabBar reads it back.
		SharedPreferences settings = getSharedPreferences("tab", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("badge", badgeCount);
		editor.commit();
		updateTabBar();
	}

	public void updateTabBar() {
		// Posted to the UI thread so the bridge can call it from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				mBottomBar.setBadge(getBadgeCount());
			}
		});
	}

	public int getBadgeCount() {
		SharedPreferences settings = getSharedPreferences("tab", Context.MODE_PRIVATE);
		int badgeCount = settings.getInt("badge", 0);
		return badgeCount;
	}

	@Override
	public void finish() {
		finish(false);
	}
	
	public void finish(boolean popup) {
		// The transition override must follow super.finish to change the exit animation. Popup and
		// animated screens slide down, and others slide right.
		super.finish();
		
		boolean isAnimation = getIntent().getBooleanExtra("animation", false);
		if (isAnimation || popup) {
			overridePendingTransition(0, R.anim.slide_out_up);
		} else {
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
	}

	@Override
	public void onActionButtonClick(View v) {
		int id = v.getId();
		// The fourth action button finishes with the same home response as the navigation bar's
		// "home".
		if (id == R.id.action_btn_tab_01) {
			mWebView.loadUrl("javascript:review_add()");
		} else if (id == R.id.action_btn_tab_02) {
			mWebView.loadUrl("javascript:vote_add()");
		} else if (id == R.id.action_btn_tab_03) {
			mWebView.loadUrl("javascript:share_add()");
		} else if (id == R.id.action_btn_tab_04) {
			Intent intent = new Intent();
			intent.putExtra("ACTIVITY_REPONSE", 2);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void setTabBarMode(final String button, final boolean show) {
		runOnUiThread(new Runnable() {
			public void run() {
				setTabButtonStatus(button, show);
			}
		});
	}

	public void setActionBarMode(final String button, final boolean show) {
		runOnUiThread(new Runnable() {
			public void run() {
				setActionButtonStatus(button, show);
			}
		});
	}

	public void setActionButtonStatus(String button, boolean show) {
		// Only "review" and "vote" are mapped: showing one swaps its action button to the
		// highlighted image, and a lookup or cast error is printed and ignored.
		if (show) {
			try {
				if (button.equals("review")) {
					ImageButton btn = (ImageButton) findViewById(R.id.action_btn_tab_01);
					btn.setImageResource(R.drawable.actionbar_btn_review_on);
				} else if (button.equals("vote")) {
					ImageButton btn = (ImageButton) findViewById(R.id.action_btn_tab_02);
					btn.setImageResource(R.drawable.actionbar_btn_vote_on);
				}
				//FIXME add other case
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void resumeWebView() {
		try {
			// WebView.onResume is called by reflection, so a failed lookup or call is ignored and
			// timers still resume.
			WebView.class.getMethod("onResume").invoke(mWebView);
		} catch(Exception e) {

		}
		// resumeTimers and pauseTimers act on the JavaScript timers of every WebView in the
		// process, not only this one.
		mWebView.resumeTimers();
	}

	public void pauseWebView() {
		try {
			WebView.class.getMethod("onPause").invoke(mWebView);
		} catch(Exception e) {

		}
		mWebView.pauseTimers();
	}

	/**
	 * return값이 void, null인 부분에 onTouch발생시 스크롤이 안되서 이벤드 처리 하기
	 */
	public void onClickNullArea(View v) {

	}

	public void onClickGoTopBtn(View v) {
		if( mWebView != null ){
			mWebView.scrollTo(0, 0);
		}
	}

	public void showGoTopBtn(final boolean isShow ) {
		runOnUiThread(new Runnable() {
			public void run() {
				ImageView goTopBtn = (ImageView) findViewById(R.id.btn_go_top1);
				if( isShow ) {
					// Without a visible bottom bar, the button is pinned to the parent's bottom
					// edge so it does not float above empty space.
					if( mBottomBar.getVisibility()  != View.VISIBLE) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) goTopBtn.getLayoutParams();
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						goTopBtn.setLayoutParams(params);
					}
					goTopBtn.setVisibility( View.VISIBLE );
				} else {
					goTopBtn.setVisibility( View.GONE );
				}
			}
		});

	}

	public void setProgressDialog( ProgressDialog dialog ){
		mMapLoadingProgressDialog = dialog;
	}


	public void showUpperRightBadge( final String badgeNumber ){
		runOnUiThread(new Runnable() {
			public void run() {
				mNavbar.setRightButtonBadge( badgeNumber );
			}
		});
	}
	
	public void hideTabbar() {
		mBottomBar.setVisibility( View.GONE );
	}

	public void onClickSend(View v) {
		EditText chatEdit = (EditText) findViewById(R.id.talk_edit);
		if (chatEdit != null) {
			String msg = chatEdit.getText().toString();
			// quote() escapes the message as a JS string literal
			mWebView.loadUrl("javascript:send_msg(" + JSONObject.quote(msg) + ")");
			// Clears the box and refocuses it so the next message can be typed at once.
			chatEdit.setText("");
			chatEdit.requestFocus();
			mWebView.invalidate();
		}
	}

}
