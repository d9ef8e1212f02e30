/*
 * Hosts the main web-view screen of the sub-app on top of BzFirstActivity, and fills the base
 * class's hooks with values read from a new GlobalDefine on each call. onCreate sets the first
 * nav-bar button before the base setup runs. It then marks the first tab as selected with a Korean
 * or English image, passes the service name, store flag and base URL to initialFirstActivity, and
 * starts BzCampaignService with the device code when isMyServiceRunning returns false. Each tab
 * click either returns to the caller with a result or opens a web page under the base URL, and
 * setTabButtonStatus lets the page light one tab.
 */
package com.zalredex.android.subapp.rpg;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.zalredex.android.platform.activity.BzAbstractActivity;
import com.zalredex.android.platform.activity.BzFirstActivity;
import com.zalredex.android.platform.activity.BzMapActivity;
import com.zalredex.android.platform.service.BzCampaignService;
import com.zalredex.android.platform.util.BzPhoneInfoInvestigator;

public class RpgFirstActivity extends BzFirstActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        mFirstNavBarButton = "my";

        super.onCreate(savedInstanceState);

        // setOnClickListener replaces any earlier click listener on this view, so in this activity
        // the first tab reloads the home page. btn_tab_01 must already be findable after
        // super.onCreate, or this line throws.
        findViewById(R.id.btn_tab_01).setOnClickListener(new View.OnClickListener() {
            // Math.random() is in [0, 1), so the cast gives 0 to 999; for 0.4237 the URL ends in
            // "?v=423".
            public void onClick(View view) {
                // Reload the home page, bypassing the cache with a random query value
                mWebView.loadUrl(getServiceHomeUrl() + "?v=" + (int) (Math.random() * 1000));
            }
        });

        // "kor" is the ISO 639-2 three-letter code for Korean, and every other language gets the
        // _en image; index 0 is the first tab.
        if(mBottomBar!=null){
            Configuration config = getResources().getConfiguration();
            String isoCode = config.locale.getISO3Language();
            if(isoCode.equals("kor")) {
                mBottomBar.selectTabIndex(0, R.drawable.tab_btn_ranking_on);
            }else
            {
                mBottomBar.selectTabIndex(0, R.drawable.tab_btn_ranking_on_en);
            }
        }


        GlobalDefine global = new GlobalDefine();
        initialFirstActivity(global.getServiceName(), GlobalDefine.isTStore, true, global.getServiceBaseURL(), "caterpg", true);

        // When isMyServiceRunning returns true nothing is started, so recreating the activity does
        // not send the service a second start.
        if (!isMyServiceRunning()) {
            Intent intent = new Intent(this, BzCampaignService.class);
            // The device code reaches the service as the "deviceid" extra.
            String deviceid = BzPhoneInfoInvestigator.getInstance(this).getDeviceCode();
            intent.putExtra("deviceid", deviceid);
            this.startService(intent);
        }
    }


    /**
     * The caller's tstoreMsg is never used.
     */
    public void updateDialog(String updateUrl, String tstoreMsg) {

        // The given message is replaced by a fixed T store update message
        String msg = "PRODUCT_UPDATE/TSTORE_APP_ID/0";

        // updateUrl is forwarded unchanged; only the message differs from the caller's.
        super.updateDialog(updateUrl, msg);
    }

    @Override
    protected void setupNotificationManager(){
        // NotificationManager.cancel(tag, id) removes only the notification posted with the
        // service name as its tag and id 0; other notifications stay.
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        GlobalDefine global = new GlobalDefine();
        nm.cancel(global.getServiceName(), 0);
    }

    public String getServiceHomeUrl(){
        GlobalDefine global = new GlobalDefine();
        return global.getServiceHomeURL();
    }

    @Override
    protected boolean showRegionButton() {
        // Returns false unconditionally, so the base class is never asked to show a region button.
        return false;
    }


    @Override
    public String getServiceBaseURL()
    {
        GlobalDefine global = new GlobalDefine();
        return global.getServiceBaseURL();
    }

    @Override
    public String getServiceSearchURL(){
        GlobalDefine global = new GlobalDefine();
        return global.getServiceSearchURL();
    }

    @Override
    public Class<? extends BzMapActivity> getMapActivityClass(){
        // No map screen: null is returned instead of a map activity class.
        return null;
    }

    @Override
    public Class<? extends BzAbstractActivity> getGeneralActivityClass(){
        // Pages opened from this screen use RpgGeneralActivity.
        return RpgGeneralActivity.class;
    }

    @Override
    public String getServiceName(){
        GlobalDefine global = new GlobalDefine();
        return global.getServiceName();
    }


    @Override
    public void onTabButtonClick(View v) {
        // The locale is read on every click, so a language change applies from the next tab press.
        int id = v.getId();
        Configuration config = getResources().getConfiguration();
        String isoCode = config.locale.getISO3Language();
        // The first tab loads no page: it ends this activity with RESULT_OK and ACTIVITY_REPONSE=2
        // in the result intent, for the caller to act on.
        if (id == R.id.btn_tab_01) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("ACTIVITY_REPONSE", 2);
            setResult(RESULT_OK, resultIntent);
            finish();

        } else if (id == R.id.btn_tab_02) {
            // Buttons 2 to 5 map to paths tab1, tab2, tab4 and tab5 with tab=1 to 4, and only the
            // title changes with the language. For example, btn_tab_04 with an English locale
            // opens the base URL plus "/cateracing/tab4?tab=3&title=Community&btn=my".
            if (isoCode.equals("kor")) {
                startActivityWithURL(getServiceBaseURL()+"/cateracing/tab1?tab=1&title=추천&btn=my"); // 추천
            }else
            {
                startActivityWithURL(getServiceBaseURL()+"/cateracing/tab1?tab=1&title=Recommend&btn=my");
            }

        } else if (id == R.id.btn_tab_03) {
            if (isoCode.equals("kor")) {
                startActivityWithURL(getServiceBaseURL()+"/cateracing/tab2?tab=2&title=검색&btn=my");    // 검색
            }else
            {
                startActivityWithURL(getServiceBaseURL()+"/cateracing/tab2?tab=2&title=Search&btn=my");
            }

        } else if (id == R.id.btn_tab_04) {
            if (isoCode.equals("kor")) {
                startActivityWithURL(getServiceBaseURL()+"/cateracing/tab4?tab=3&title=커뮤니티&btn=my"); //커뮤니티
            }else
            {
                startActivityWithURL(getServiceBaseURL()+"/cateracing/tab4?tab=3&title=Community&btn=my");
            }

        } else if (id == R.id.btn_tab_05) {
            if (isoCode.equals("kor")) {
                startActivityWithURL(getServiceBaseURL()+"/cateracing/tab5?tab=4&title=코인샵&btn=my"); //코인샵
            }else
            {
                startActivityWithURL(getServiceBaseURL()+"/cateracing/tab5?tab=4&title=Coinshop&btn=my");
            }

        }

    }

    /**
     * Only runs when show is true. It sets the "on" image of the one tab named by "1" to "5"
     * and leaves the other tabs as they are. Any other value changes nothing.
     */
    public void setTabButtonStatus(String webTabNumber, boolean show) {
        if (show) {
            int recom_drawable;
            int search_drawable;
            int community_drawable;
            int coinshop_drawable;
            int ranking_drawable;

            // Korean devices get the plain "on" images and every other language gets the _en
            // variants, the same rule onCreate uses.
            Configuration config = getResources().getConfiguration();
            String isoCode = config.locale.getISO3Language();
            if(isoCode.equals("kor"))
            {
                ranking_drawable = R.drawable.tab_btn_ranking_on;
                recom_drawable = R.drawable.tab_btn_recommend_on;
                search_drawable = R.drawable.tab_btn_search_on;
                community_drawable = R.drawable.tab_btn_community_on;
                coinshop_drawable = R.drawable.tab_btn_coinshop_on;
            }else
            {
                ranking_drawable = R.drawable.tab_btn_ranking_on_en;
                recom_drawable = R.drawable.tab_btn_recommend_on_en;
                search_drawable = R.drawable.tab_btn_search_on_en;
                community_drawable = R.drawable.tab_btn_community_on_en;
                coinshop_drawable = R.drawable.tab_btn_coinshop_on_en;
            }


            // Any exception, for example from a null webTabNumber, a missing view or a view that
            // is not an ImageButton, is caught and only printed, and the images stay unchanged.
            try {
                if (webTabNumber.equals("1")) {
                    ((ImageButton) findViewById(R.id.btn_tab_01)).setImageResource(ranking_drawable);
                }else if (webTabNumber.equals("2")) {
                    ((ImageButton) findViewById(R.id.btn_tab_02)).setImageResource(recom_drawable);
                }else if (webTabNumber.equals("3")) {
                    ((ImageButton) findViewById(R.id.btn_tab_03)).setImageResource(search_drawable);
                }else if (webTabNumber.equals("4")) {
                    ((ImageButton) findViewById(R.id.btn_tab_04)).setImageResource(community_drawable);
                }else if (webTabNumber.equals("5")) {
                    ((ImageButton) findViewById(R.id.btn_tab_05)).setImageResource(coinshop_drawable);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public int[] getTabBarResourceId(){
        // Five drawables, btn_1 through btn_5, one for each of the five tab buttons.
        return new int[]{R.drawable.btn_1, R.drawable.btn_2, R.drawable.btn_3, R.drawable.btn_4, R.drawable.btn_5};
    }

    /*
   * Show exit dialog
   */
    @Override
    protected void showExitDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.exit));
        alert.setMessage(getString(R.string.is_exit));         //종료하시겠습니까?
        // Because the dialog is cancelable, the back key closes it just as Cancel does.
        alert.setCancelable(true);

        // Declared final so the anonymous listener below can capture it.
        final String packageName = getPackageName();

        alert.setPositiveButton(getString(R.string.rating), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                // The market: scheme asks a store app to show this package's details page. The
                // activity stays open after the rating button.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String url = "market://details?id=" + packageName;
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no store app on this device
                }
            }
        });

        alert.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Result code 3, with no result intent, is what the caller receives when the user
                // confirms exit here, and the activity then finishes.
                setResult(3);
                finish();
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog, and the activity keeps running.
                dialog.cancel();
            }
        }).show();
    }

}
