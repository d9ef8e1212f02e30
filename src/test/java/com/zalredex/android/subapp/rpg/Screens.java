/*
 * Drives the app's activities under Robolectric the way Android would. launcher() resolves the
 * launch intent, and open() builds whatever activity an intent names, takes it through setup and
 * drains the main looper. first() and page() chain splash to first screen to page screen by taking
 * each activity's next started intent. The other helpers act on a screen's WebView through its
 * shadow: the last loaded URL, page-load callbacks, the ZalredexHybrid bridge and taps. Each
 * helper idles the main looper after acting, so posted work has run before the next assertion.
 */
package com.zalredex.android.subapp.rpg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zalredex.android.platform.web.BzWebBridge;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's screens as Android starts them: from the launcher's intent on. */
public final class Screens {
    /**
     * Every test URL is built on this host and compared as plain text with what the WebView shadow
     * records.
     */
    public static final String BASE = "http://mobile.example";

    private Screens() {}

    public static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's explicit component. An intent without one throws
            // NullPointerException here, and an unknown class fails the test as an AssertionError.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first screen that the splash opens after its 2 s. */
    public static RpgFirstActivity first(String nextUrl) {
        Intent launch = launcher();
        if (nextUrl != null) launch.putExtra("next_url", nextUrl);
        Activity splash = open(launch);
        // Advances the clock by the splash delay; SplashTest shows the first screen starts at 2 s
        // and not at 1.9 s.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return open(shadowOf(splash).getNextStartedActivity());
    }

    /** The page screen that the first screen opens for a next_url. */
    public static RpgGeneralActivity page(String url) {
        return open(shadowOf(first(url)).getNextStartedActivity());
    }

    /** Lets the main looper run until the condition holds (work on other threads), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s ceiling. Sleeping lets background threads progress,
        // and idling runs what they posted back to the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("waited 10 s", condition.getAsBoolean());
    }

    /** A tap on a view, and what it posts. */
    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void click(Dialog dialog, int button) {
        click(((AlertDialog) dialog).getButton(button));
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public static WebView web(Activity screen) {
        return screen.findViewById(R.id.webview);
    }

    public static String lastUrl(Activity screen) {
        // The shadow keeps the argument of the last loadUrl call, javascript: URLs included, so
        // this also shows calls into the page's script.
        return shadowOf(web(screen)).getLastLoadedUrl();
    }

    /** The page has finished loading (the WebView's start and finish callbacks). */
    public static void pageLoaded(Activity screen) {
        WebView web = web(screen);
        // Robolectric's WebView loads nothing and fires no client callbacks itself, so the
        // installed client is called directly, start before finish.
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    public static BzWebBridge bridge(Activity screen) {
        // The cast fails if something else was registered under that name.
        return (BzWebBridge) shadowOf(web(screen)).getJavascriptInterface("ZalredexHybrid");
    }
}
