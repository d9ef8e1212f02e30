/*
 * Checks the splash activity's hand-off. It may be launched with a next_url extra, or by a VIEW
 * intent whose query carries next_url and tabbar. It must wait 2 s, start the first screen for
 * result with those values as extras, and finish once that screen returns.
 */
package com.zalredex.android.subapp.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The splash. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void handsNextUrlOnAfterTwoSecondsAndFinishesWhenTheFirstScreenReturns() {
        MainActivity splash = Screens.open(Screens.launcher().putExtra("next_url", Screens.BASE + "/p?title=P"));
        ShadowActivity shadow = shadowOf(splash);
        // 1.9 s brackets the delay from below; the next 100 ms step must produce the start, which
        // pins it to the 2 s mark.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadow.peekNextStartedActivityForResult());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(RpgFirstActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.requestCode);
        assertEquals(Screens.BASE + "/p?title=P", next.intent.getStringExtra("next_url"));
        // A launcher intent without tabbar must not gain one.
        assertFalse(next.intent.hasExtra("tabbar"));
        assertFalse(splash.isFinishing());

        // The splash must finish on this result even with result code 3 and no data.
        shadow.receiveResult(next.intent, 3, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aViewIntentGivesNextUrlAndTabbarFromItsQuery() {
        // Uri.encode keeps the inner URL's ? and = from splitting the outer query, so next_url
        // decodes back to the whole /talk?a=1 address.
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse(Screens.BASE + "/open?next_url=" + Uri.encode(Screens.BASE + "/talk?a=1") + "&tabbar=talk"))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        Activity splash = Screens.open(view);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Screens.BASE + "/talk?a=1", next.getStringExtra("next_url"));
        assertEquals("talk", next.getStringExtra("tabbar"));
    }
}
