/*
 * Checks the first screen from launch to exit. On create it builds a POST body describing the
 * device and app, starts the push registration and campaign services in that order, and opens a
 * page screen for any next URL. Its menu, back key and update dialog are driven through
 * Robolectric shadows, and result codes and started intents show what each choice did.
 */
package com.zalredex.android.subapp.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalredex.android.platform.activity.BzFirstActivity;
import com.zalredex.android.platform.service.BzCampaignService;
import com.zalredex.android.platform.util.BzPhoneInfoInvestigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** The first screen: its start, menu, exit and update dialogs. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

    /**
     * A full back press is a down event then an up event, both dispatched to the activity.
     */
    private static void pressBack(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void postsTheDeviceRegistersForPushStartsTheCampaignAndOpensNextUrl() {
        RpgFirstActivity first = Screens.first(Screens.BASE + "/event?title=이벤트&btn=help");
        // The device code is computed here from the same activity and compared with what the
        // screen sent.
        String device = new BzPhoneInfoInvestigator(first).getDeviceCode();

        String post = BzFirstActivity.getPostData();
        // The body is form-encoded; the checks pin its start, a fixed middle run of app fields and
        // its end.
        assertTrue(post, post.startsWith("device_code=" + device + "&phone_code="));
        assertTrue(post, post.contains("&app_name=com.zalredex.android.subapp.rpg&app_version=1.0&tstore=false&service=game&"));
        assertTrue(post, post.endsWith("&key=caterpg"));

        // The first screen's own nav button carries "my", while the btn value from the next URL
        // goes to the page it opens.
        View navButton = first.findViewById(R.id.nav_btn);
        assertEquals(View.VISIBLE, navButton.getVisibility());
        assertEquals("my", navButton.getContentDescription());
        ImageButton tab1 = first.findViewById(R.id.btn_tab_01);
        assertEquals(R.drawable.tab_btn_ranking_on_en, shadowOf(tab1.getDrawable()).getCreatedFromResId());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Services start in a fixed order: push registration with the sender extra, then the
        // campaign service with the device code, and nothing after.
        Intent register = app.getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
        Intent campaign = app.getNextStartedService();
        assertEquals(BzCampaignService.class.getName(), campaign.getComponent().getClassName());
        assertEquals(device, campaign.getStringExtra("deviceid"));
        assertNull(app.getNextStartedService());

        // The next URL is forwarded whole, and title and btn are also pulled from its query into
        // their own extras.
        Intent page = shadowOf(first).getNextStartedActivity();
        assertEquals(RpgGeneralActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Screens.BASE + "/event?title=이벤트&btn=help", page.getStringExtra("next_url"));
        assertEquals("이벤트", page.getStringExtra("title"));
        assertEquals("help", page.getStringExtra("btn"));
    }

    @Test
    public void menusShowTheVersionRefreshAndExit() {
        RpgFirstActivity first = Screens.first(null);
        Menu menu = new RoboMenu(first);
        // The menu has three items: version, refresh and exit.
        first.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());

        first.onOptionsItemSelected(menu.getItem(0));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("버전 1.0\nRPG 이용해 주셔서 감사합니다.", message.getText().toString());

        // Tab one loads the home URL, which ends in a v parameter of digits; refresh loads that
        // same URL with &refresh= added.
        Screens.click(first.findViewById(R.id.btn_tab_01));
        String home = Screens.lastUrl(first);
        assertTrue(home, home.matches("http://mobile\\.example\\?v=\\d+"));
        first.onOptionsItemSelected(menu.getItem(1));
        assertTrue(Screens.lastUrl(first), Screens.lastUrl(first).startsWith(home + "&refresh="));

        first.onOptionsItemSelected(menu.getItem(2));
        // Exit finishes the screen with result code 3.
        assertEquals(3, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());
    }

    @Test
    public void backAsksToExitAndOkExits() {
        RpgFirstActivity first = Screens.first(null);
        pressBack(first);
        // The first back press does not finish; it shows the exit dialog, whose positive button
        // opens the app's market page.
        assertFalse(first.isFinishing());
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("평가하기", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        Screens.click(exit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.zalredex.android.subapp.rpg",
                shadowOf(first).getNextStartedActivity().getDataString());

        pressBack(first);
        // The neutral button exits the same way the exit menu does, with result code 3.
        Screens.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(3, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());
    }

    @Test
    public void updateDialogOffersTheStorePageOrTheTStore() {
        RpgFirstActivity first = Screens.first(null);
        // A store link is opened as given; the second argument plays no part in what starts.
        Screens.bridge(first).updateDialog("market://details?id=x", "ignored");
        Screens.idle();
        Screens.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=x", shadowOf(first).getNextStartedActivity().getDataString());

        // With an empty link the dialog says the T store was not found, and its positive button
        // sends a COLLAB_ACTION intent carrying the product path as bytes.
        Screens.bridge(first).updateDialog("", "ignored");
        Screens.idle();
        AlertDialog tstore = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(first.getString(R.string.TSTORE_NOT_FOUND),
                ((TextView) tstore.findViewById(android.R.id.message)).getText().toString());
        Screens.click(tstore, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(first).getNextStartedActivity();
        assertEquals("COLLAB_ACTION", store.getAction());
        assertEquals("PRODUCT_UPDATE/TSTORE_APP_ID/0", new String(store.getByteArrayExtra("com.skt.skaf.COL.URI")));

        // checkActivities(true) makes Robolectric throw when no activity resolves a started
        // intent, as none resolves COLLAB_ACTION here; the screen still stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Screens.bridge(first).updateDialog("", "ignored");
        Screens.idle();
        Screens.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.isFinishing());
    }
}
