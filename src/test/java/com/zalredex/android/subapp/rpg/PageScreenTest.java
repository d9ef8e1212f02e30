/*
 * Checks the page screens that host each web page: how URL parameters set up the title, nav bar,
 * tab bars and region button, how tab and nav buttons open pages or run page functions, and how
 * results travel back through a stack of screens. Small helpers read a title, a button's image
 * resource or a view's visibility. Bridge calls run through Screens and are followed by an idle so
 * UI work posted to the main looper has run.
 */
package com.zalredex.android.subapp.rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The page screens: their bars, tabs, search, menu and the page's own requests. */
@RunWith(RobolectricTestRunner.class)
public class PageScreenTest {

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.textTitle)).getText().toString();
    }

    private static int image(Activity screen, int button) {
        // The drawable's shadow records the resource id it was built from, which names both the
        // image and its on or off state.
        return shadowOf(((ImageButton) screen.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    private static int visibility(Activity screen, int view) {
        return screen.findViewById(view).getVisibility();
    }

    @Test
    public void tabsOpenTheirPagesAndTabOneGoesBackHomeWithARefresh() {
        RpgFirstActivity first = Screens.first(null);
        // Tab two starts a page screen for a result with request code 1, and its next URL carries
        // tab, title and btn for that tab.
        Screens.click(first.findViewById(R.id.btn_tab_02));
        ShadowActivity.IntentForResult tab = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(1, tab.requestCode);
        assertEquals(Screens.BASE + "/cateracing/tab1?tab=1&title=Recommend&btn=my", tab.intent.getStringExtra("next_url"));

        RpgGeneralActivity page = Screens.open(tab.intent);
        assertEquals("Recommend", title(page));
        assertEquals(tab.intent.getStringExtra("next_url"), Screens.lastUrl(page));
        // The URL's tab=1 selects btn_tab_02, so the tab parameter counts from zero.
        assertTrue(page.findViewById(R.id.btn_tab_02).isSelected());

        // Tab one on a page finishes it with ACTIVITY_REPONSE 2, and the first screen answers that
        // result by loading its home URL again.
        Screens.click(page.findViewById(R.id.btn_tab_01));
        assertTrue(page.isFinishing());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(2, result.getIntExtra("ACTIVITY_REPONSE", -1));
        shadowOf(first).receiveResult(tab.intent, Activity.RESULT_OK, result);
        assertTrue(Screens.lastUrl(first), Screens.lastUrl(first).matches("http://mobile\\.example\\?v=\\d+"));
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanTabsCarryKoreanTitlesAndImages() {
        // Under the ko qualifier the tabs use the Korean images and titles; tab five's title goes
        // into both its URL and the title extra.
        RpgFirstActivity first = Screens.first(null);
        assertEquals(R.drawable.tab_btn_ranking_on, image(first, R.id.btn_tab_01));
        Screens.click(first.findViewById(R.id.btn_tab_05));
        Intent tab = shadowOf(first).getNextStartedActivity();
        assertEquals(Screens.BASE + "/cateracing/tab5?tab=4&title=코인샵&btn=my", tab.getStringExtra("next_url"));
        assertEquals("코인샵", tab.getStringExtra("title"));
    }

    @Test
    public void resultsCascadeBackThroughThePages() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/a?title=A");
        // Tab three opens a deeper page, whose results this page then receives.
        Screens.click(page.findViewById(R.id.btn_tab_03));
        ShadowActivity.IntentForResult deeper = shadowOf(page).getNextStartedActivityForResult();

        // DOREFRESH reloads this page's URL with refresh=1 added.
        shadowOf(page).receiveResult(deeper.intent, Activity.RESULT_OK, new Intent().putExtra("DOREFRESH", true));
        assertEquals(Screens.BASE + "/a?title=A&refresh=1", Screens.lastUrl(page));

        // BACKCOUNT 3 finishes this page and passes 2 up, so each page in the stack takes one off
        // as the count travels back.
        shadowOf(page).receiveResult(deeper.intent, Activity.RESULT_OK, new Intent().putExtra("BACKCOUNT", 3));
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("BACKCOUNT", -1));
    }

    @Test
    public void theUrlsParametersSetUpTheScreen() {
        // title sets the title text, btn the nav button, region=1 shows the region button and
        // tab=2 selects the third tab.
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/r?title=리뷰&btn=review&region=1&tab=2");
        assertEquals("리뷰", title(page));
        assertEquals("review", page.findViewById(R.id.nav_btn).getContentDescription());
        assertEquals(View.VISIBLE, visibility(page, R.id.region_button));
        assertTrue(page.findViewById(R.id.btn_tab_03).isSelected());

        // nav=0 hides the nav bar and tabbar=hide the bottom bar, while the URL is still loaded
        // unchanged.
        RpgGeneralActivity plain = Screens.page(Screens.BASE + "/plain?nav=0&tabbar=hide");
        assertEquals(View.GONE, visibility(plain, R.id.nav_bar));
        assertEquals(View.GONE, visibility(plain, R.id.bottom_bar));
        assertEquals(Screens.BASE + "/plain?nav=0&tabbar=hide", Screens.lastUrl(plain));

        RpgGeneralActivity untitled = Screens.page(Screens.BASE + "/untitled");
        // Without a title the app name shows, and without btn the nav button is gone.
        assertEquals("RPG", title(untitled));
        assertEquals(View.GONE, visibility(untitled, R.id.nav_btn));
    }

    @Test
    public void navBarButtonsRunTheirPageFunctionOrGoHome() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/m?title=M&btn=map");
        // btn=map makes the nav button run view_map() on the page.
        Screens.click(page.findViewById(R.id.nav_btn));
        assertEquals("javascript:view_map()", Screens.lastUrl(page));

        Screens.bridge(page).showUpperRightBadge("7");
        Screens.idle();
        assertEquals("7", ((TextView) page.findViewById(R.id.nav_badge)).getText().toString());
        // An empty badge string hides the badge.
        Screens.bridge(page).showUpperRightBadge("");
        Screens.idle();
        assertEquals(View.GONE, visibility(page, R.id.nav_badge));

        RpgGeneralActivity home = Screens.page(Screens.BASE + "/h?btn=home");
        // btn=home makes the nav button finish with ACTIVITY_REPONSE 2, the same home answer tab
        // one gives.
        Screens.click(home.findViewById(R.id.nav_btn));
        assertTrue(home.isFinishing());
        assertEquals(2, shadowOf(home).getResultIntent().getIntExtra("ACTIVITY_REPONSE", -1));
    }

    @Test
    public void aPopupsCloseButtonGoesBack() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RpgGeneralActivity.class)
                .putExtra("next_url", Screens.BASE + "/popup").putExtra("title", "팝업").putExtra("popup", true);
        RpgGeneralActivity popup = Screens.open(intent);
        assertEquals("팝업", title(popup));
        // A popup's close button finishes it with RESULT_OK.
        Screens.click(popup.findViewById(R.id.nav_btn_close));
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
    }

    @Test
    public void actionBarButtonsCallThePageAndModesMarkThemOn() {
        // tabbar=action swaps the tab bar for the action bar.
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/v?title=V&tabbar=action");
        assertEquals(View.GONE, visibility(page, R.id.tab_bar));
        assertEquals(View.VISIBLE, visibility(page, R.id.action_tab_bar));

        Screens.click(page.findViewById(R.id.action_btn_tab_02));
        // Action buttons call page functions; the second one calls vote_add().
        assertEquals("javascript:vote_add()", Screens.lastUrl(page));
        // Mode "review" with true shows the review image in its on state on the first action
        // button.
        Screens.bridge(page).setActionBarMode("review", true);
        Screens.idle();
        assertEquals(R.drawable.actionbar_btn_review_on, image(page, R.id.action_btn_tab_01));

        // The fourth action button goes home with ACTIVITY_REPONSE 2.
        Screens.click(page.findViewById(R.id.action_btn_tab_04));
        assertTrue(page.isFinishing());
        assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("ACTIVITY_REPONSE", -1));
    }

    @Test
    public void theSearchBarOpensTheSearchPageOrAsksForAQueryAndBackClosesIt() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/s?title=S");
        Screens.bridge(page).toggleSearchBar();
        Screens.idle();
        assertEquals(View.VISIBLE, visibility(page, R.id.search));

        // An empty query shows a toast and opens nothing.
        Screens.click(page.findViewById(R.id.search_btn_search));
        assertEquals(page.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.search_form)).setText("용사");
        Screens.click(page.findViewById(R.id.search_btn_search));
        Intent search = shadowOf(page).getNextStartedActivity();
        assertEquals(RpgGeneralActivity.class.getName(), search.getComponent().getClassName());
        // The query is percent-encoded as UTF-8 into a fixed search URL, which ends in a v
        // parameter of digits.
        assertTrue(search.getStringExtra("next_url"), search.getStringExtra("next_url").matches(
                "http://mobile\\.example/search\\?title=검색결과&type=name&left=hide&right=home&flag=location&query=%EC%9A%A9%EC%82%AC&v=\\d+"));
        assertEquals("검색결과", search.getStringExtra("title"));

        // The back key is caught on the search field before the input method; after a second of
        // main-looper time the bar is gone.
        page.findViewById(R.id.search_form).dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, visibility(page, R.id.search));
    }

    @Test
    public void theChatBarSendsTheTextAndClearsIt() {
        // tabbar=talk shows the chat bar in place of the bottom bar.
        RpgGeneralActivity talk = Screens.page(Screens.BASE + "/talk?title=T&tabbar=talk");
        assertEquals(View.VISIBLE, visibility(talk, R.id.chatting_bar));
        assertEquals(View.GONE, visibility(talk, R.id.bottom_bar));

        EditText edit = talk.findViewById(R.id.talk_edit);
        edit.setText("안녕 \"용사\"");
        Screens.click(talk.findViewById(R.id.talk_btn_send));
        // The text is passed as a quoted string with its inner quotes escaped, and the field is
        // cleared after sending.
        assertEquals("javascript:send_msg(\"안녕 \\\"용사\\\"\")", Screens.lastUrl(talk));
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void goTopButtonAndBadgesFollowThePage() throws Exception {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/g?title=G");
        // Both calls come from another thread, as the page's calls do, so they only show after the
        // join and an idle.
        Thread pageThread = new Thread(() -> {
            Screens.bridge(page).showGoTopBtn(true);
            Screens.bridge(page).setBadgeCount(2, 5);
        });
        pageThread.start();
        pageThread.join();
        Screens.idle();

        assertEquals(View.VISIBLE, visibility(page, R.id.btn_go_top1));
        Screens.web(page).scrollTo(0, 400);
        Screens.click(page.findViewById(R.id.btn_go_top1));
        // The go-top button scrolls the web view back to 0.
        assertEquals(0, Screens.web(page).getScrollY());

        TextView badge = page.findViewById(R.id.badge01);
        // setBadgeCount(2, 5) shows 5 on badge01, and a count of 0 hides it again.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
        Screens.bridge(page).setBadgeCount(2, 0);
        Screens.idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void menusGoHomeRefreshOrExitAndBackGoesBack() {
        RpgGeneralActivity page = Screens.page(Screens.BASE + "/p?title=P");
        Menu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        // Menu item 1 reloads with refresh= added; item 0 goes home with result code 2.
        page.onOptionsItemSelected(menu.getItem(1));
        assertTrue(Screens.lastUrl(page).startsWith(Screens.BASE + "/p?title=P&refresh="));
        page.onOptionsItemSelected(menu.getItem(0));
        assertEquals(2, shadowOf(page).getResultCode());

        RpgGeneralActivity exit = Screens.page(Screens.BASE + "/p?title=P");
        menu = new RoboMenu(exit);
        exit.onCreateOptionsMenu(menu);
        // Item 2 exits with result code 3, the same code the first screen's exit gives.
        exit.onOptionsItemSelected(menu.getItem(2));
        assertEquals(3, shadowOf(exit).getResultCode());

        RpgGeneralActivity back = Screens.page(Screens.BASE + "/p?title=P");
        // Back on a page finishes it with RESULT_OK.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
    }
}
