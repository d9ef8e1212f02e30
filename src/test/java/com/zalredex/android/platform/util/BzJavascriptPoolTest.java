/*
 * Checks that the shared script pool holds page calls while it is stopped and runs them when a
 * view is started. A recording WebView plays the page, and its list shows which javascript: URLs
 * reached it and in what order.
 */
package com.zalredex.android.platform.util;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The script pool's rules. */
@RunWith(RobolectricTestRunner.class)
public class BzJavascriptPoolTest {

    private static WebView page(final List<String> ran) {
        // Overriding loadUrl means Robolectric's WebView loads nothing; each URL is only appended
        // to the given list, so a test can read the calls back in order.
        return new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void loadUrl(String url) {
                ran.add(url);
            }
        };
    }

    @Test
    public void callsWaitWhileLoadingRunInOrderAtTheFinishAndWaitAgainAfterStop() {
        BzJavascriptPool pool = BzJavascriptPool.getInstance();
        List<String> ran = new ArrayList<>();
        List<String> otherRan = new ArrayList<>();
        WebView view = page(ran);
        WebView other = page(otherRan);

        // The pool is a singleton shared by every test, so stopping it first puts it in the
        // waiting state whatever an earlier test left behind.
        pool.stop();
        pool.add(view, "one()");
        pool.add(other, "elsewhere()");
        pool.add(view, "two()");
        assertEquals(Arrays.asList(), ran);

        // Starting one view flushes only that view's queue: its two calls run in order with the
        // javascript: prefix, and the other view's call stays queued.
        pool.start(view);
        assertEquals(Arrays.asList("javascript:one()", "javascript:two()"), ran);
        assertEquals(Arrays.asList(), otherRan);

        pool.add(view, "three()");
        assertEquals("javascript:three()", ran.get(2));

        pool.stop();
        pool.add(view, "four()");
        assertEquals(3, ran.size());
        pool.start(view);
        // The second start finds nothing left to run, so four() runs once and the list holds four
        // entries, not five.
        pool.start(view);
        assertEquals(Arrays.asList("javascript:one()", "javascript:two()", "javascript:three()", "javascript:four()"), ran);
    }
}
