/*
 * Starts the whole app through AppHost and drives its secondary screens from the main page.
 * Commands are delivered through the main web view's client and tabs are tapped with synthetic
 * touch events. The resulting screen is read from the top of the host's stack. Settings that the
 * stub server returns decide which pop-up banners appear, so the banner test changes one and
 * restores it. Waits poll host.run in 100 ms steps, at most 100 of them.
 */
package com.app.lsnmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.util.DrawableResources;
import app.util.FunLib;
import app.util.PreferenceStore;
import server.StubServer;

/** The secondary screens: WebviewActivity, the pop-up banners, the image viewer, live shopping. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String IMG1 = "https://cdn.tabicons.example/popup/spop_11.png";
    private static final String IMG2 = "https://cdn.tabicons.example/popup/epop_12.png";
    private final AppHost host = new AppHost();
    private MainActivity main;
    /**
     * Both fields are set by startApp and stay null until a test calls it.
     */
    private ByappsWebView page;

    private void startApp() {
        host.launchSettled(null);
        main = (MainActivity) MainActivity.appContext;
        page = main.mainPage.webView;
    }

    /** The page navigates to a byapps:// command, as its link or script would. */
    private void command(ByappsWebView w, String url) {
        // The 500 ms run lets any activity the command started come up before the caller reads
        // host.top().
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        host.run(500);
    }

    private void runUntil(BooleanSupplier done) {
        // Gives up after 100 * 100 ms = 10 s of app time without failing; callers assert
        // afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) host.run(100);
    }

    private static void tapTab(TabMenu tabs, int i) {
        // Each tabViews entry is a map holding the tab's view under "btn".
        View btn = (View) ((HashMap) tabs.tabViews.get(i)).get("btn");
        // Only an ACTION_UP event at (0, 0) is sent; the tab is expected to react to it as a tap.
        btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void pageLinkOpensWebviewWithItsOwnTabMenu() {
        startApp();
        shadowOf(page).pushEntryToHistory("https://m.shop.example/");
        // With two history entries the main web view can go back, unlike the new activity's web
        // view.
        shadowOf(page).pushEntryToHistory("https://m.shop.example/category/"); // the main page can go back
        command(page, "byapps://window?https://m.shop.example/event/winter.html");
        WebviewActivity wa = (WebviewActivity) host.top();
        ByappsWebView own = wa.findViewById(R.id.webView);
        assertEquals("https://m.shop.example/event/winter.html", shadowOf(own).getLastLoadedUrl());

        TabMenu tabs = wa.findViewById(R.id.tabMenu);
        // Reports a finished load before the tab items are read.
        shadowOf(own).getWebChromeClient().onProgressChanged(own, 100);
        assertEquals("prev", ((Map) tabs.items.get(0)).get("name"));
        assertEquals("Y", ((Map) tabs.items.get(0)).get("disable")); // its own web view has no history
        // Index 3 is the close tab.
        tapTab(tabs, 3); // close
        assertTrue(wa.isFinishing());
    }

    @Test
    public void startBannerWithMoreImagesThanLinksShowsEachImage() {
        // Images are joined with "|".
        StubServer.setSetting("spop_img", IMG1 + "|" + IMG2); // the second image has no link
        ByappsApplication.enabled = true; // a static: as a new process starts
        try {
            startApp();
            runUntil(() -> host.stack.stream().anyMatch(c -> c.get() instanceof PopBannerRollingActivity)); // after the settings
        } finally {
            // Restored even if startup fails, so later tests see the single image again.
            StubServer.setSetting("spop_img", IMG1);
        }
        PopBannerRollingActivity b = (PopBannerRollingActivity) host.stack.stream().map(c -> c.get())
                .filter(a -> a instanceof PopBannerRollingActivity).findFirst().get();
        // The pager holds one page per image, 2 here, not one per link.
        assertEquals(2, ((ViewPager2) b.findViewById(R.id.bannerPager)).getAdapter().getItemCount());
    }

    /** Back on the main page until the exit banner (epop_* of the app's settings) shows. */
    private PopBannerRollingActivity exitBanner() {
        startApp();
        // Presses back at most three times, stopping as soon as an activity start is recorded.
        // peek leaves the intent in place.
        for (int i = 0; i < 3 && shadowOf(host.app).peekNextStartedActivity() == null; i++) main.onBackPressed(); // "press again to exit"
        host.run(500);
        PopBannerRollingActivity b = (PopBannerRollingActivity) host.top();
        // The close button shows the exit text, so this is the exit banner rather than the start
        // banner.
        assertEquals(main.getString(R.string.exitButtonText), ((TextView) b.findViewById(R.id.bannerCloseButton)).getText().toString());
        return b;
    }

    @Test
    public void exitBannerTapReportsTheClickAndOpensItsLink() {
        PopBannerRollingActivity b = exitBanner();
        int before = StubServer.requests("app_finish_popup.php").size();
        b.findViewById(R.id.bannerPageImage).performClick();
        runUntil(() -> StubServer.requests("app_finish_popup.php").size() > before
                && "https://m.shop.example/event/coupon.html".equals(shadowOf(page).getLastLoadedUrl()));
        // Index before is the first request made after the tap.
        Map<String, String> p = StubServer.requests("app_finish_popup.php").get(before).params();
        assertEquals("click_pop", p.get("op"));
        assertEquals("12", p.get("idx"));
        assertEquals("https://m.shop.example/event/coupon.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(b.isFinishing());
    }

    @Test
    public void exitBannerNotTodayStoresTheDateAndExits() {
        PopBannerRollingActivity b = exitBanner();
        b.findViewById(R.id.notTodayButton).performClick();
        // Stores today's date string, so the exit banner is skipped for the rest of that day.
        assertEquals(FunLib.getDateString(), PreferenceStore.getString(host.app, "notToday_rp", ""));
        assertTrue(b.isFinishing());
    }

    @Test
    public void viewImageCommandShowsTheImagesZoomableWithPaging() {
        startApp();
        // The segment before the first "|" is the zoom value 3; the two image URLs follow it.
        command(page, "byapps://viewImage?3|" + IMG1 + "|" + IMG2);
        TouchImageViewActivity t = (TouchImageViewActivity) host.top();
        ViewGroup pager = t.findViewById(R.id.imagePager);
        // Both pages must exist, be visible and hold a drawable.
        runUntil(() -> pager.getChildCount() == 2 && shown(pager.getChildAt(0)) && shown(pager.getChildAt(1)));
        assertTrue(shown(pager.getChildAt(0)) && shown(pager.getChildAt(1))); // both fetched and shown, one page each
        assertEquals("1 / 2", ((TextView) t.findViewById(R.id.imagePageIndicator)).getText().toString());
        // The loading dialog closes once the images are in.
        assertFalse(TouchImageViewActivity.loadingDialog.isShowing());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "byapps://viewImage?" + IMG1 + "|" + IMG2); // no zoom segment
        // The started intent is taken from the recorded starts and launched by hand.
        TouchImageViewActivity u = (TouchImageViewActivity) host.start(shadowOf(host.app).getNextStartedActivity());
        assertEquals("1 / 2", ((TextView) u.findViewById(R.id.imagePageIndicator)).getText().toString());
        u.finish(); // closed before its images came
        host.run(100);
        // Finishing the activity before its images arrive also hides its loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Late replies reach the finished activity during these 3000 ms.
        host.run(3000); // the replies come to nothing
    }

    private static boolean shown(View pageView) {
        // A page counts as shown only when its touchImage is visible and has a drawable.
        ImageView img = pageView.findViewById(R.id.touchImage);
        return img.getVisibility() == View.VISIBLE && img.getDrawable() != null;
    }

    @Test
    public void naverexceptionOpensLivePlayerWithSoundAndPip() {
        startApp();
        // Sent through callHandleUrl with the target URL after the command path.
        ByappsWebView.callHandleUrl(page, "naverexception/https://m.shop.example/live/1");
        host.run(500);
        ShoppingLive2 live = (ShoppingLive2) host.top();
        ByappsWebView lw = live.findViewById(R.id.webView);
        assertEquals("https://m.shop.example/live/1", shadowOf(lw).getLastLoadedUrl());

        ImageView sound = live.findViewById(R.id.soundButton);
        sound.performClick();
        host.run(100);
        // The sound button asks the page to toggle and then to report its state; the page's
        // soundstate?N answer sets the off icon.
        assertEquals("soundact();soundstate();", shadowOf(lw).getLastEvaluatedJavascript());
        command(lw, "byapps://soundstate?N"); // the page answers
        assertEquals(DrawableResources.soundOffIcon, shadowOf(sound.getDrawable()).getCreatedFromResId());

        live.findViewById(R.id.pipButton).performClick();
        assertTrue(live.isInPictureInPictureMode());
        // After the callback the pip controls are hidden and the page is told pipact('Y').
        live.onPictureInPictureModeChanged(true, new Configuration()); // the system's callback
        host.run(100);
        assertEquals(View.GONE, live.findViewById(R.id.pipLayout).getVisibility());
        assertEquals("pipact('Y');", shadowOf(lw).getLastEvaluatedJavascript());
        // Leaving the app while in picture-in-picture finishes the live activity.
        host.stack.get(host.stack.size() - 1).userLeaving();
        assertTrue(live.isFinishing());
    }

    @Test
    public void naverliveTabOpensChannelThatStartsTheLiveBroadcast() {
        startApp();
        TabMenu tabs = page.tabMenu;
        tabs.addTab("naverlive", "", "https://m.shop.example/byapps/channels/1", 0);
        // The new tab is appended at the end, so after the rebuild its index is items.size() - 1.
        tabs.rebuildTabs();
        tapTab(tabs, tabs.items.size() - 1);
        runUntil(() -> host.top() instanceof ShoppingLive2);
        // The channel activity sits just below the live player on the stack.
        ShoppingLive channel = (ShoppingLive) host.stack.get(host.stack.size() - 2).get();
        assertEquals("https://m.shop.example/byapps/channels/1", shadowOf((ByappsWebView) channel.findViewById(R.id.webView)).getLastLoadedUrl());
        // The channel asks app_live.php with the app's id before starting the broadcast.
        assertEquals("YOUR_APP_ID", StubServer.requests("app_live.php").get(0).params().get("app_id"));
        ShoppingLive2 live = (ShoppingLive2) host.top();
        assertEquals("https://m.shop.example/live/1", shadowOf((ByappsWebView) live.findViewById(R.id.webView)).getLastLoadedUrl());

        // Destroying the root activity must also finish both live screens.
        host.stack.get(0).pause().stop().destroy(); // the app exits
        assertTrue(channel.isFinishing());
        assertTrue(live.isFinishing());
    }
}
