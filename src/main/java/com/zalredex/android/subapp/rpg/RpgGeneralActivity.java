/*
 * Serves as the class that RpgFirstActivity and this class itself return from
 * getGeneralActivityClass. It reads the base, home and search URLs and the service name from a new
 * GlobalDefine on each call. Its tab handling matches RpgFirstActivity's, except that the first
 * tab also adds DOREFRESH=true to its result before closing. It lights one tab when the page asks
 * and replaces the update prompt with an empty override.
 */
package com.zalredex.android.subapp.rpg;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageButton;

import com.zalredex.android.platform.activity.BzGeneralActivity;
import com.zalredex.android.platform.activity.BzMapActivity;

public class RpgGeneralActivity extends BzGeneralActivity {
    @Override
    public String getServiceBaseURL()
    {
        GlobalDefine global = new GlobalDefine();
        return global.getServiceBaseURL();
    }

    @Override
    public String getServiceHomeUrl() {
        GlobalDefine global = new GlobalDefine();
        return global.getServiceHomeURL();
    }

    @Override
    public String getServiceSearchURL(){
        GlobalDefine global = new GlobalDefine();
        return global.getServiceSearchURL();
    }

    @Override
    public Class<? extends BzMapActivity> getMapActivityClass(){
        // Returns null because this sub-app has no map activity.
        return null;
    }

    @Override
    public Class<? extends BzGeneralActivity> getGeneralActivityClass(){
        // Because it returns its own class, pages opened from this screen open in the same
        // activity type again.
        return RpgGeneralActivity.class;
    }

    @Override
    public String getServiceName(){
        GlobalDefine global = new GlobalDefine();
        return global.getServiceName();
    }

    @Override
    public void onTabButtonClick(View v) {
        int id = v.getId();
        Configuration config = getResources().getConfiguration();
        // The locale is read on each click: "kor" selects the Korean titles and any other language
        // selects the English ones.
        String isoCode = config.locale.getISO3Language();

        // Unlike RpgFirstActivity, the result intent here carries DOREFRESH=true alongside
        // ACTIVITY_REPONSE=2 before the activity finishes.
        if (id == R.id.btn_tab_01) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("ACTIVITY_REPONSE", 2);
            resultIntent.putExtra("DOREFRESH", true);
            setResult(RESULT_OK, resultIntent);
            finish();

        } else if (id == R.id.btn_tab_02) {
            // Uses the same URL table as RpgFirstActivity: buttons 2 to 5 open tab1, tab2, tab4
            // and tab5 with tab=1 to 4. For example, btn_tab_05 in Korean opens the base URL plus
            // "/cateracing/tab5?tab=4&title=코인샵&btn=my".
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
     * When show is true, sets the locale-specific "on" image of the one tab named "1" to "5". A
     * false show or any other string changes nothing.
     */
    public void setTabButtonStatus(String webTabNumber, boolean show) {
        if (show) {
            int recom_drawable;
            int search_drawable;
            int community_drawable;
            int coinshop_drawable;
            int ranking_drawable;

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


            // A null webTabNumber, a missing button or a view that is not an ImageButton raises an
            // exception that is caught and printed, so the call has no effect.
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
        // One drawable for each tab button, the same five that RpgFirstActivity returns.
        return new int[]{R.drawable.btn_1, R.drawable.btn_2, R.drawable.btn_3, R.drawable.btn_4, R.drawable.btn_5};
    }

    // No update prompt in this activity
    @Override
    public void updateDialog(String updateUrl, String tstoreMsg) {}

}
