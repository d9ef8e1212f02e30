/*
 * Root screen of the hybrid web app. On creation it sets up the navigation bar and notifications,
 * shows the region button on a cold start, and forwards any next_url extra to the general
 * activity. A subclass calls initialFirstActivity to read the package version, register or
 * unregister push according to the stored noti setting, and then either POST device and app
 * details to the service's /first path or simply load the base URL. mIsFirstRunning is kept across
 * recreation through the instance state, so onStart skips the region refresh only on the first
 * start. Back opens an exit dialog that finishes with result code 3, the same code
 * onActivityResult passes up from child screens.
 */
package com.zalredex.android.platform.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.zalredex.android.platform.R;
import com.zalredex.android.platform.service.BzCampaignService;
import com.zalredex.android.platform.ui.BzRegionButton;
import com.zalredex.android.platform.util.BzCommonUtil;
import com.zalredex.android.platform.util.BzConfig;
import com.zalredex.android.platform.util.BzPhoneInfoInvestigator;
import com.google.android.gcm.GCMRegistrar;

import org.apache.http.util.EncodingUtils;

public abstract class BzFirstActivity extends BzAbstractActivity {

    /**
     * Filled by runnableInitialize, which initialFirstActivity calls before it builds the POST
     * body that embeds both values.
     */
    protected String mAppVersion;
    protected String mPackageName;
    protected int mUpdateFlag;
    protected String mUpdateString = null;
    /**
     * True until the first onStart clears it. It is saved under first_running so a recreated
     * activity does not count as a fresh launch.
     */
    protected boolean mIsFirstRunning = true;

    /**
     * A subclass may set this before this onCreate reaches the navbar setup to choose the selected
     * button; null falls back to "my".
     */
    protected String mFirstNavBarButton = null;

    /**
     * Static copy of the last body posted to /first, readable through getPostData. It stays null
     * until initialFirstActivity runs with firstCall true.
     */
    private static String mPostData = null;
    public static String getPostData() {
        return mPostData;
    }

    /** Runtime Recover Routines {{ **/
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, so the restored value decides what the next onStart
        // does.
        mIsFirstRunning = savedInstanceState.getBoolean("first_running");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("first_running", mIsFirstRunning);
        super.onSaveInstanceState(outState);
    }
    /** }} **/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate. When a next_url is being forwarded, tabbar
        // is removed from this activity's intent and appended to the forwarded URL below instead.
        String tabbar = getIntent().getStringExtra("tabbar");
        String nextUrl = getIntent().getStringExtra("next_url");
        if (tabbar != null && nextUrl != null) getIntent().removeExtra("tabbar");

        super.onCreate(savedInstanceState);

        //navbar type
        if (mFirstNavBarButton == null) {
            mNavbar.setupNavibar(null, "my", false);
        } else {
            mNavbar.setupNavibar(null, mFirstNavBarButton, false);
        }

        setupNotificationManager();

        // Only on a cold start; later starts refresh the region in onStart instead.
        if(mIsFirstRunning) {
            if(showRegionButton()) {
                setRegionButton(true, true);
            }
        }

        // A non-empty next_url opens the general activity. For example, next_url "a?x=1" with
        // tabbar "hide" is forwarded as "a?x=1&tabbar=hide".
        String next_url = getIntent().getStringExtra("next_url");
        if (next_url != null && next_url.length() > 0) {
            Intent intent = new Intent(this, getGeneralActivityClass());
            if (tabbar != null) {
                next_url += "&tabbar=" + tabbar;
            }
            setupActivityIntent(this, intent, next_url);
            startActivity(intent);
        }
    }

    /**
     * Returns false and does nothing when service or serviceBaseURL is null. Otherwise it fills
     * the version fields, syncs push registration and loads the start page. With firstCall true it
     * POSTs the device form to serviceBaseURL + "/first" and records the form in mPostData; with
     * false it only loads serviceBaseURL.
     */
    protected boolean initialFirstActivity(String service, boolean isTstore, boolean isPush, String serviceBaseURL, String key, boolean firstCall) {
        if (service == null || serviceBaseURL == null) return false;
        runnableInitialize(isTstore);

        if (isPush) {
            SharedPreferences settings =getSharedPreferences("setting", Context.MODE_PRIVATE);
            // noti defaults to true, so push is registered until the user turns it off, and
            // turning it off unregisters.
            boolean isNotiOn = settings.getBoolean("noti", true);
            if (isNotiOn) {
                // For Push
                GCMRegistrar.checkDevice(this);
                GCMRegistrar.checkManifest(this);

                final String regId = GCMRegistrar.getRegistrationId(this);
                // An empty registration id means this device has not registered yet, so
                // registration is requested; otherwise the stored id is kept.
                if (regId.equals("")) {
                    Log.e("GCM", "Register");
                    GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
                } else {
                    Log.e("GCM", "Already registered");
                }
            } else {
                GCMRegistrar.unregister(this);
            }
        }

        BzPhoneInfoInvestigator phoneInfo = BzPhoneInfoInvestigator.getInstance(this);
        // Plain key=value pairs joined with &. Values are concatenated as they are, and a null
        // from any getter appears as the text "null".
        String postData = "device_code=" + phoneInfo.getDeviceCode() + "&phone_code=" + phoneInfo.getPhoneID() + "&device_os=" + phoneInfo.getOS() + "&device_type=" + phoneInfo.getDeviceType() + "&app_name=" + mPackageName + "&app_version=" + mAppVersion + "&tstore=" + String.valueOf(isTstore) + "&service=" + service + "&aes_code=" + phoneInfo.getDeviceCodeAES() + "&country=" + BzCommonUtil.getCountryCode(this) + "&language=" + BzCommonUtil.getLanguageCode(this);
        // An optional key is both sent in the form and stored on the shared phone-info instance.
        if (key != null) {
            postData += "&key=" + key;
            phoneInfo.setKey(key);
        }

        if (firstCall) {
            mPostData = postData;
            mWebView.postUrl(serviceBaseURL + "/first", EncodingUtils.getBytes(postData, "BASE64"));
        }
        else {
            mWebView.loadUrl(serviceBaseURL);
        }

        return true;
    }

    @Override
    protected void onStart() {
        // The first start after a launch only clears the flag. Every later start reloads the
        // stored CITY and PROV into the region button, so a region changed on another screen shows
        // when the user returns.
        if(mIsFirstRunning) {
            mIsFirstRunning = false;
        } else {
            if(showRegionButton()) {
                BzConfig config = BzConfig.getInstance();
                config.loadConfig(this);
                String city = config.getConfigString("CITY");
                String prov = config.getConfigString("PROV");

                BzRegionButton button = (BzRegionButton)findViewById(R.id.region_button);
                // Layouts without the region button are skipped.
                if(button != null) {
                    button.setRegion(mContext, prov, city);
                }
            }
        }
        super.onStart();
    }

    /**
     * Reads the package name and versionName; if the package lookup fails, the version becomes
     * "Unknown". A version containing ".dev" or ".rc", for example "1.2.dev", also shows a toast.
     */
    private void runnableInitialize(boolean isTstore) {
        try {
            mPackageName = getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(mPackageName, 0);
            mAppVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mAppVersion = "Unknown";
        }

        if(mAppVersion.contains(".dev") || mAppVersion.contains(".rc")) {
            Toast.makeText(mContext, "Dev Version : " + mAppVersion, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(getString(R.string.menu_about)).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(getString(R.string.menu_refresh)).setIcon(android.R.drawable.ic_menu_rotate);

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode. RESULT_OK with DOREFRESH reloads the service
        // home. Code 3, used by the exit dialog and by child screens, finishes this screen with 3
        // as well so the whole chain unwinds.
        switch(resultCode) {
        case RESULT_OK:
            if(resultCode == RESULT_OK && data != null) {
                boolean refreshFlag = data.getBooleanExtra("DOREFRESH", false);
                if(refreshFlag == true && mWebView != null) {
                    // Appends a random v from 0 to 999, for example "?v=417", so the reload URL
                    // changes from one reload to the next.
                    String url = getServiceHomeUrl() + "?v=" + (int)(Math.random() * 1000);
                    mWebView.loadUrl(url);
                }
            }
            break;
        case 3:
            setResult(3);
            finish();
            break;
        default:
            break;
        }

    }

    @Override
    public void onBackButton() {
    }

    /**
     * 백버튼 - 상위화면
     */
    @Override
    protected void onActivityBack() {
        // The root screen asks before leaving instead of finishing directly.
        showExitDialog();
    }

    /**
     * 종료 메시지창
     */
    protected void showExitDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.exit));
        alert.setMessage(getString(R.string.is_exit));
        alert.setCancelable(true);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Result 3 also closes the activity that started this one, since the splash
                // finishes on any result.
                setResult(3);
                finish();
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /*
     * 업데이트 설문
     */
    @Override
    public void updateDialog(final String updateUrl, final String tstoreMsg) {
        String message;
        boolean isTstore = false;
        // A null or empty updateUrl selects the store-app path, with the TSTORE_NOT_FOUND message
        // and tstoreMsg as payload. Otherwise the OK button opens updateUrl with ACTION_VIEW.
        if((updateUrl == null)||updateUrl.equals("")) {
            message = getString(R.string.TSTORE_NOT_FOUND);
            isTstore = true;
        } else {
            message = getString(R.string.UPDATE_NOTICE);
        }
        final boolean useTstore =isTstore;
        new AlertDialog.Builder(this)
        .setTitle(getString(R.string.app_name))
        .setMessage(message)
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if(useTstore){
                    Intent tStoreIntent = new Intent();
                    tStoreIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    // The store app is targeted by an explicit class name. The payload is
                    // tstoreMsg's bytes in the platform default charset.
                    tStoreIntent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                    tStoreIntent.setAction("COLLAB_ACTION");
                    tStoreIntent.putExtra("com.skt.skaf.COL.URI", tstoreMsg.getBytes());
                    tStoreIntent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                    // If the target app is absent, ActivityNotFoundException is swallowed and the
                    // dialog simply closes.
                    try {
                        startActivity(tStoreIntent);
                    } catch (ActivityNotFoundException e) {
                        // no T store on this device
                    }
                } else {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(updateUrl));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app on this device takes the store link
                    }
                    dialog.dismiss();
                }
            }
        })
        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        })
        .create().show();
    }

    /**
     * 캐시 삭제
     */
    @Override
    protected void onDestroy() {
        clearApplicationCache(null);

        super.onDestroy();
    }

    /**
     * BzCampaignService 실행 여부 확인
     */
    protected boolean isMyServiceRunning() {
        // Scans every running service, with MAX_VALUE lifting the count limit, and matches by
        // BzCampaignService's fully qualified class name.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BzCampaignService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * setupNotificationManager is called from onCreate; showRegionButton is checked both on a cold
     * start and in every later onStart.
     */
    protected abstract void setupNotificationManager();
    protected abstract boolean showRegionButton();
}
