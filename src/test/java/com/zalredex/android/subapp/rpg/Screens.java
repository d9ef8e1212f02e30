package com.zalredex.android.subapp.rpg;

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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's screens as Android starts them: from the launcher's intent on. */
final class Screens {
    static final String BASE = "http://mobile.example";

    private Screens() {}

    static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first screen that the splash opens after its 2 s. */
    static RpgFirstActivity first(String nextUrl) {
        Intent launch = launcher();
        if (nextUrl != null) launch.putExtra("next_url", nextUrl);
        Activity splash = open(launch);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return open(shadowOf(splash).getNextStartedActivity());
    }

    /** The page screen that the first screen opens for a next_url. */
    static RpgGeneralActivity page(String url) {
        return open(shadowOf(first(url)).getNextStartedActivity());
    }

    /** A tap on a view, and what it posts. */
    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void click(Dialog dialog, int button) {
        click(((AlertDialog) dialog).getButton(button));
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static WebView web(Activity screen) {
        return screen.findViewById(R.id.webview);
    }

    static String lastUrl(Activity screen) {
        return shadowOf(web(screen)).getLastLoadedUrl();
    }

    /** The page has finished loading (the WebView's start and finish callbacks). */
    static void pageLoaded(Activity screen) {
        WebView web = web(screen);
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    static BzWebBridge bridge(Activity screen) {
        return (BzWebBridge) shadowOf(web(screen)).getJavascriptInterface("ZalredexHybrid");
    }
}
