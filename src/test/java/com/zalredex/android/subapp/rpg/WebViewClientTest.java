/*
 * Exercises the WebViewClient that a page screen installs, calling its callbacks directly on the
 * shadow. Non-web schemes and the /frame and /out/link wrappers must become outside intents. Other
 * hosts must open a new page screen with title, tabbar and search_flag from their query, and BASE
 * links load in place. Links nothing can open are swallowed. Load errors switch to an error view
 * whose button reloads, and SSL errors are cancelled.
 */
package com.zalredex.android.subapp.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Link routing, the error view and SSL errors. */
@RunWith(RobolectricTestRunner.class)
public class WebViewClientTest {

    @Test
    public void linksGoToIntentsToNewScreensOrStayInPlace() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/p?title=P");
        WebView web = Screens.web(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        ShadowActivity shadow = shadowOf(page);

        // Each row holds link, expected action and expected data. For the wrappers the data is the
        // url parameter, percent-decoded, and other parameters such as b=1 are dropped.
        String[][] outside = {
            { "mailto:hero@mobile.example", Intent.ACTION_VIEW, "mailto:hero@mobile.example" },
            { "tel:0212345678", Intent.ACTION_DIAL, "tel:0212345678" },
            { "market://details?id=x", Intent.ACTION_VIEW, "market://details?id=x" },
            { Screens.BASE + "/frame?url=http%3A%2F%2Fx.example%2Fa&b=1", Intent.ACTION_VIEW, "http://x.example/a" },
            { Screens.BASE + "/out/link?url=http://x.example/b", Intent.ACTION_VIEW, "http://x.example/b" },
        };
        for (String[] link : outside) {
            // true means the client handled the link, so the WebView itself does not load it.
            assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(link[0], link[1], intent.getAction());
            assertEquals(link[2], intent.getDataString());
        }

        client.shouldOverrideUrlLoading(web, "http://m.naver.com/n?title=N");
        Intent naver = shadow.getNextStartedActivity();
        assertEquals(RpgGeneralActivity.class.getName(), naver.getComponent().getClassName());
        assertEquals("N", naver.getStringExtra("title"));
        // The naver link carries no tabbar, yet the new screen must get hide.
        assertEquals("hide", naver.getStringExtra("tabbar"));

        client.shouldOverrideUrlLoading(web, "http://www.examplecorp.example/e?title=E&search_flag=7&tabbar=action");
        Intent service = shadow.getNextStartedActivity();
        assertEquals("E", service.getStringExtra("title"));
        assertEquals("action", service.getStringExtra("tabbar"));
        assertEquals("7", service.getStringExtra("search_flag"));

        client.shouldOverrideUrlLoading(web, Screens.BASE + "/here");
        assertEquals(Screens.BASE + "/here", Screens.lastUrl(page));
        // The queue is empty here, which also proves each earlier call started exactly one intent.
        assertEquals(null, shadow.getNextStartedActivity());
        assertEquals(View.GONE, page.findViewById(R.id.bottom_bar).getVisibility());
    }

    @Test
    public void linksThatNoAppTakesOrThatDoNotDecodeAreDropped() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/p?title=P");
        WebView web = Screens.web(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Makes startActivity throw ActivityNotFoundException when nothing resolves the intent,
        // which is how "no app takes it" is produced.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String link : new String[] { "mailto:hero@mobile.example", "tel:0212345678", "market://details?id=x",
                Screens.BASE + "/frame?url=%zz" }) {
            assertTrue(link, client.shouldOverrideUrlLoading(web, link));
        }
        assertEquals(Screens.BASE + "/p?title=P", Screens.lastUrl(page));
        assertFalse(page.isFinishing());
    }

    @Test
    public void aLoadErrorShowsTheErrorViewWhoseButtonRetriesThePageOrTheOneItSet() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/p?title=P");
        WebView web = Screens.web(page);
        ViewSwitcher switcher = page.findViewById(R.id.mainSwitcher);
        // The failing URL differs from the page's own on purpose: the retry must load the page's
        // URL with its query, not the failed one.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", Screens.BASE + "/p");
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals("about:blank", Screens.lastUrl(page));

        Screens.click(page.findViewById(R.id.connection_error_btn));
        assertEquals(0, switcher.getDisplayedChild());
        assertEquals(Screens.BASE + "/p?title=P", Screens.lastUrl(page));

        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", Screens.BASE + "/p");
        // A URL set through the bridge after the error becomes the retry target instead of the
        // page's URL.
        Screens.bridge(page).setLoadURL(Screens.BASE + "/again");
        Screens.click(page.findViewById(R.id.connection_error_btn));
        assertEquals(Screens.BASE + "/again", Screens.lastUrl(page));
    }

    @Test
    public void sslErrorsCancelTheLoad() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/p?title=P");
        final String[] answer = { null };
        // The handler records which decision the client makes, and the SslError is null, so the
        // client must decide without reading it.
        shadowOf(Screens.web(page)).getWebViewClient().onReceivedSslError(Screens.web(page), new SslErrorHandler() {
            @Override
            public void cancel() {
                answer[0] = "cancel";
            }

            @Override
            public void proceed() {
                answer[0] = "proceed";
            }
        }, (SslError) null);
        assertEquals("cancel", answer[0]);
    }
}
