/*
 * Drives the app's start flow under Robolectric, step by step. It builds the launcher screen,
 * advances the clock so the splash starts its next screen, and builds that screen. It then builds
 * the page screen if the first screen started one. Each shown screen has its title, right button,
 * bottom bar state and loaded URL printed, and a PNG of it is written. open and show are used in
 * that order for every screen.
 */
package com.zalredex.android.subapp.rpg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalredex.android.platform.R;
import com.zalredex.android.platform.activity.BzFirstActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric: launches it as Android's launcher does, lets the splash's
 * 2 s pass, opens the screen that the splash asks for, prints what it shows and writes its
 * picture to target/. A -Dnext_url=... goes to the splash as its next_url extra; the page screen
 * that then opens is shown too.
 *
 *   mvn test -Dtest=AppStart [-Dnext_url=http://mobile.example/cateracing/tab1?title=추천&btn=my]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent, so the run starts the same screen the launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String nextUrl = System.getProperty("next_url");
        if (nextUrl != null && !nextUrl.isEmpty()) {
            launch.putExtra("next_url", nextUrl);
        }
        Activity splash = open(launch);
        // Moves the main looper's clock two seconds so the splash's delayed start runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Robolectric records the intent the splash started; it is built here as a real screen.
        Activity first = open(shadowOf(splash).getNextStartedActivity());
        show(first, "first-screen");
        // Prints the data the first screen posted to /first.
        System.out.println("posted to /first: " + BzFirstActivity.getPostData());

        // Null when the first screen started nothing, and then the page step is skipped.
        Intent page = shadowOf(first).getNextStartedActivity();
        if (page != null) {
            show(open(page), "page-screen");
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; the class is loaded from that name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the screen through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs tasks posted during startup so the screen is settled before it is read.
        ShadowLooper.idleMainLooper();
        System.out.println("started " + type.getSimpleName() + " with " + intent.getExtras());
        return activity;
    }

    private static void show(Activity screen, String picture) throws Exception {
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.println("nav bar title: " + ((TextView) screen.findViewById(R.id.textTitle)).getText());
        View navButton = screen.findViewById(R.id.nav_btn);
        System.out.println("nav bar button: " + (navButton.getVisibility() == View.VISIBLE ? navButton.getContentDescription() : "none"));
        View bottomBar = screen.findViewById(R.id.bottom_bar);
        // "hidden" when the bottom bar is not visible, else "tabs" or "actions" by which row
        // shows; a selected second tab gives "tabs, tab 2 on".
        String bar = bottomBar.getVisibility() != View.VISIBLE ? "hidden"
                : screen.findViewById(R.id.tab_bar).getVisibility() == View.VISIBLE ? "tabs" : "actions";
        if (bar.equals("tabs")) {
            int[] tabs = { R.id.btn_tab_01, R.id.btn_tab_02, R.id.btn_tab_03, R.id.btn_tab_04, R.id.btn_tab_05 };
            for (int i = 0; i < tabs.length; i++) {
                if (((ImageButton) screen.findViewById(tabs[i])).isSelected()) bar += ", tab " + (i + 1) + " on";
            }
        }
        System.out.println("bottom bar: " + bar);
        // The shadow remembers the last URL passed to loadUrl; null when nothing was loaded.
        String page = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        if (page != null) {
            System.out.println("page: " + page);
        }

        View root = screen.getWindow().getDecorView();
        // Sized from the laid-out decor view; NATIVE graphics mode makes the draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, which is the project directory under Maven; target
        // must already exist.
        String path = "target/" + picture + ".png";
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + path);
    }
}
