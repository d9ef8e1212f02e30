/*
 * Drives a page screen's JavaScript bridge and checks what each request does to the views, and
 * what the screen sends back to the page as a javascript: URL. Screens builds the activities,
 * reaches each one's bridge and web view, and runs the main looper, so each bridge call is
 * followed by an idle before anything is read. Calls that answer the page are held until the page
 * has finished loading.
 */
package com.zalredex.android.subapp.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.zalredex.android.platform.activity.BzLayerActivity;
import com.zalredex.android.platform.util.BzConfig;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the page asks of the screen, and what comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void aCallFromThePagesThreadReachesTheScreen() throws Exception {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/p?title=P&tab=0");
        // The bridge is called from another thread, as a web view would call it; joining and then
        // idling lets the posted work reach the UI before the tab image is read.
        Thread pageThread = new Thread(() -> Screens.bridge(page).setTabBarMode("3", true));
        pageThread.start();
        pageThread.join();
        Screens.idle();
        // Mode "3" with true marks the third tab on, here with the English search image.
        assertEquals(R.drawable.tab_btn_search_on_en,
                shadowOf(((android.widget.ImageButton) page.findViewById(R.id.btn_tab_03)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pageCallsWaitForThePageToFinishLoading() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/p?title=P");
        Screens.pageLoaded(page);
        // Starting a new load puts the screen back into waiting, so the location call below is
        // held instead of sent.
        shadowOf(Screens.web(page)).getWebViewClient().onPageStarted(Screens.web(page), Screens.BASE + "/q", null);
        page.setLocationProv2("경기도", "수원시");
        // Nothing new reached the web view; the last URL is still the one the screen opened with.
        assertEquals(Screens.BASE + "/p?title=P", Screens.lastUrl(page));

        // Finishing the load releases the held call, with both names passed as quoted strings.
        shadowOf(Screens.web(page)).getWebViewClient().onPageFinished(Screens.web(page), Screens.BASE + "/q");
        assertEquals("javascript:setLocationProv2(\"경기도\",\"수원시\")", Screens.lastUrl(page));
    }

    @Test
    public void theRegionDialogsPickShowsOnTheButtonIsSavedAndReachesThePage() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/r?title=R&region=1");
        Screens.pageLoaded(page);
        // With region=1 in the URL the region button is shown; turning it on shows the current
        // pick, here 서울특별시 강남구, and sends it to the page at once.
        Screens.bridge(page).setRegionButton(true, true);
        Screens.idle();
        Button region = page.findViewById(R.id.region_button);
        assertEquals("강남구", region.getText().toString());
        assertEquals("javascript:setLocationProv2(\"서울특별시\",\"강남구\")", Screens.lastUrl(page));

        Screens.click(region);
        ExpandableListView list = (ExpandableListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Positions in an ExpandableListView are flat: with groups 0 to 7 collapsed they take
        // positions 0 to 7, group 8's header is 8 and its children start at 9, so 8 + 1 + 12 is
        // child 12 of group 8.
        list.expandGroup(8);
        list.performItemClick(region, 8 + 1 + 12, 0);
        Screens.idle();

        // The pick changes the button text, reaches the page and is saved, so a fresh load of the
        // config reads PROV and CITY back.
        assertEquals("수원시", region.getText().toString());
        assertEquals("javascript:setLocationProv2(\"경기도\",\"수원시\")", Screens.lastUrl(page));
        BzConfig config = BzConfig.getInstance();
        config.loadConfig(page);
        assertEquals("경기도", config.getConfigString("PROV"));
        assertEquals("수원시", config.getConfigString("CITY"));
    }

    @Test
    public void aRecognizerResultReachesThePageWhole() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/v?title=V");
        Screens.pageLoaded(page);
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "voice";
        recognizer.activityInfo.name = "voice.Recognizer";
        // Registering a resolver for the speech intent lets the screen find a recognizer to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

        Screens.bridge(page).invokeVoiceRecognizer(0);
        Screens.idle();
        // The recognizer is started for a result with request code 20, and its answer is fed back
        // through receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(20, asked.requestCode);
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("용사", "용서"))));
        // In mode 0 the whole result list is sent as one string, in the list's toString form.
        assertEquals("javascript:setVoiceRecognition(\"[용사, 용서]\")", Screens.lastUrl(page));

        Screens.bridge(page).invokeVoiceRecognizer(1);
        Screens.idle();
        asked = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("용사", "용서"))));
        // In mode 1 the screen shows the results to pick from, and choosing item 1 sends just that
        // word.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("javascript:setVoiceRecognition(\"용서\")", Screens.lastUrl(page));

        // An empty result list sends nothing to the page and shows a toast instead.
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>()));
        assertEquals(page.getString(R.string.error_voice_no_recognize), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLayersCloseLayerAnswerEndsInItsCallback() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/p?title=P");
        Screens.pageLoaded(page);
        // Opening a layer starts BzLayerActivity for a result with request code 40.
        Screens.bridge(page).openLayer(Screens.BASE + "/layer");
        Screens.idle();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(40, asked.requestCode);

        // The layer opens from the started intent and loads the given URL; its bridge's closeLayer
        // takes a JSON object with url and callback, and finishes the layer with them as its
        // result.
        BzLayerActivity layer = Screens.open(asked.intent);
        assertEquals(Screens.BASE + "/layer", Screens.lastUrl(layer));
        ((BzLayerActivity.LayerWebBridge) shadowOf(Screens.web(layer)).getJavascriptInterface("ZalredexHybrid"))
                .closeLayer("{\"url\":\"" + Screens.BASE + "/picked\",\"callback\":\"page.reload\"}");
        assertTrue(layer.isFinishing());
        shadowOf(page).receiveResult(asked.intent, shadowOf(layer).getResultCode(), shadowOf(layer).getResultIntent());
        // The callback runs with the picked URL as its quoted argument, each slash escaped.
        assertEquals("javascript:page.reload(\"http:\\/\\/mobile.example\\/picked\")", Screens.lastUrl(page));

        // A second result with other url and callback extras leaves the last call unchanged, so
        // nothing new was loaded from these extras.
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("url", "x").putExtra("callback", "alert(1);f"));
        assertEquals("javascript:page.reload(\"http:\\/\\/mobile.example\\/picked\")", Screens.lastUrl(page));
    }

    @Test
    public void anAddressResultReachesThePage() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/p?title=P");
        Screens.pageLoaded(page);
        // A result for request code 4 with an address and coordinates is joined by commas into one
        // string argument to setAddress, here "서울 중구,37.5,126.9".
        shadowOf(page).callOnActivityResult(4, Activity.RESULT_OK, new Intent()
                .putExtra("ADDRESS", "서울 중구").putExtra("MAP_LAT", 37.5).putExtra("MAP_LNG", 126.9));
        assertEquals("javascript:setAddress(\"서울 중구,37.5,126.9\")", Screens.lastUrl(page));
    }
}
