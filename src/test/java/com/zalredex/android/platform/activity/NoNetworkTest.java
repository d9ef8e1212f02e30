/*
 * Robolectric test of a first screen resuming with no network. It checks that the screen does not
 * resume its WebView. It then checks that the no-connection dialog shows the expected notice and
 * that its positive button ends the screen with result 3. Screens builds the screen, finds its
 * WebView and clicks dialog buttons.
 */
package com.zalredex.android.platform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.zalredex.android.platform.R;
import com.zalredex.android.subapp.rpg.RpgFirstActivity;
import com.zalredex.android.subapp.rpg.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A screen that resumes with no network. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest {

    @Test
    public void resumeLeavesThePageAloneAndTheDialogOffersExit() {
        // The network is cleared before the screen is built, so its resume already sees no
        // connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RpgFirstActivity first = Screens.first(null);
        // wasOnResumeCalled being false shows the resume left the page's WebView paused.
        assertFalse(shadowOf(Screens.web(first)).wasOnResumeCalled());

        first.showInternetNotConnectDialog();
        // Robolectric keeps the most recently shown dialog, which is the one just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(first.getString(R.string.internet_no_use_notice), shadowOf(dialog).getMessage());
        Screens.click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button must set result code 3 and finish the screen.
        assertEquals(3, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());
    }
}
