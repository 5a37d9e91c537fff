/*
 * Drives the app to its native landing page and checks what that page builds from the server's
 * replies. Each test calls landing() first, which switches the server's app_landing setting on,
 * launches MainActivity and runs until the first page of products is listed. The tests then cover
 * the banner's self-rolling, paged product loading with a retry after a failed request, a page-1
 * reload that must not add timer threads, taps that route links to the web page at pager position
 * 1, the top-bar buttons and the swipe guide. The @After method resets the server setting and the
 * static login flag so the next test starts clean.
 */
package com.app.lsnmall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.FirstPageFragment;
import app.util.PreferenceStore;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.ProxySelector;
import java.util.List;

import server.StubServer;

/** The native landing page left of the web page (the shop turns app_landing "Y" on at the stand-in): FirstPageFragment and its adapters. */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {
    /**
     * Built per test instance, so each test gets its own StubServer start, Firebase set-up and
     * activity stack.
     */
    private final AppHost host = new AppHost();
    private MainActivity main;

    private View landing() {
        // Must be set before launch, because the app learns the setting from its start replies.
        StubServer.setSetting("app_landing", "Y"); // the shop turns its landing page on
        main = (MainActivity) host.launch(null);
        // The 60 s wait below uses wall time, so a slow machine still gets its replies; if it runs
        // out, the returned view simply lists no products and later assertions fail.
        host.run(8000);
        // on a busy machine the replies may come later than the app's clock: wait for the first page of products
        long end = System.currentTimeMillis() + 60000;
        while (shownProducts() == 0 && System.currentTimeMillis() < end) host.run(500);
        return main.pagerAdapter.getFirstPageFragment().getView();
    }

    private int shownProducts() {
        // Returns 0 while the pager adapter or the fragment's view is not there yet, so the
        // polling in landing() can begin right after launch.
        View root = main.pagerAdapter == null ? null : main.pagerAdapter.getFirstPageFragment().getView();
        return root == null ? 0 : ((RecyclerView) root.findViewById(R.id.list_product)).getAdapter().getItemCount();
    }

    @After
    public void loggedOut() {
        // The server's settings outlive a test, so the landing page is switched off again here.
        StubServer.setSetting("app_landing", "N");
        SettingsActivity.loggedIn = false; // static: the next test class starts logged out
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static long timerThreads() {
        // Counts live threads named "Timer-…", the default name of java.util.Timer threads; the
        // reload check compares this count before and after.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void startedAppShowsLandingPageBuiltFromServerData() throws Exception {
        View root = landing();
        // Position 0 is the landing fragment, position 1 the web page; the app starts on 0.
        assertEquals(2, main.viewPager.getAdapter().getCount());
        assertEquals(0, main.viewPager.getCurrentItem());
        assertSame(main.pagerAdapter.getFirstPageFragment(), main.pagerAdapter.getItem(0));
        List<StubServer.Request> pages = StubServer.requests("app_landing.php");
        assertEquals("1", pages.get(pages.size() - 1).params().get("next"));
        assertEquals("YOUR_APP_ID", pages.get(pages.size() - 1).params().get("app_id"));
        // logo, banners with their indicator, the title and the first page of products
        assertEquals(View.VISIBLE, root.findViewById(R.id.logoView).getVisibility());
        // With a logo shown, the text title stays hidden.
        assertEquals(View.GONE, root.findViewById(R.id.naviTitle).getVisibility());
        assertFalse(StubServer.requests("landing/logo.png").isEmpty());
        ViewPager banners = root.findViewById(R.id.pager);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(2, ((TabLayout) root.findViewById(R.id.indicator)).getTabCount());
        assertEquals("BEST", text(root, R.id.align_title));
        RecyclerView products = root.findViewById(R.id.list_product);
        // The first page holds 4 products; the second and last page adds 2, for the 6 checked
        // below.
        assertEquals(4, products.getAdapter().getItemCount());
        assertTrue(host.screen().contains("[울 블렌드 코트] [129,000원]"));
        // the settings button's badge counts new news, coupons and pushes from the start's app_log reply
        int badges = PreferenceStore.getInt(main, "badge_news", 0) + PreferenceStore.getInt(main, "badge_coupon", 0) + PreferenceStore.getInt(main, "badge_push", 0);
        // 3 is the sum of the three stored badge counts, and the badge view shows that sum as
        // text.
        assertEquals(3, badges);
        assertEquals("3", text(root, R.id.rightBadgeView));
        assertEquals(View.VISIBLE, root.findViewById(R.id.rightBadgeView).getVisibility());
        // the banner rolls by itself every 5 s of real time
        long end = System.currentTimeMillis() + 7000;
        while (banners.getCurrentItem() == 0 && System.currentTimeMillis() < end) host.run(100);
        assertEquals(1, banners.getCurrentItem());
        assertEquals(1, ((TabLayout) root.findViewById(R.id.indicator)).getSelectedTabPosition());
        // scrolling to the bottom loads the next page of products, the last one; a failed load is tried again
        NestedScrollView scroll = root.findViewById(R.id.bg_scrollView);
        // Only the first bottom scroll's request fails; the returned selector is set back as
        // default right after.
        ProxySelector net = StartTest.failing("app_landing.php");
        scroll.scrollTo(0, 100000);
        host.run(1000);
        ProxySelector.setDefault(net);
        // Scrolling up and down again reaches the bottom a second time, which is what retries the
        // failed load.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        end = System.currentTimeMillis() + 30000;
        // The do-while runs at least once and stops at 6 products or after 30 s.
        do host.run(500); while (products.getAdapter().getItemCount() < 6 && System.currentTimeMillis() < end);
        pages = StubServer.requests("app_landing.php");
        assertEquals("2", pages.get(pages.size() - 1).params().get("next"));
        assertEquals(6, products.getAdapter().getItemCount());
        // a reload of page 1 replaces the banner's timer
        long timers = timerThreads();
        // Reloading page 1 shrinks the list back to 4; the loop also waits for the old timer
        // thread to end so the count can match.
        main.pagerAdapter.getFirstPageFragment().loadLanding("1");
        end = System.currentTimeMillis() + 30000;
        do host.run(100); while ((products.getAdapter().getItemCount() != 4 || timerThreads() != timers) && System.currentTimeMillis() < end);
        assertEquals(timers, timerThreads());
    }

    @Test
    public void bannerAndProductTapsLoadTheirLinkInMainWebViewAndSwipeToIt() {
        View root = landing();
        // A round trip to landscape and back; the height is then half the width again, e.g. 720
        // wide gives 360.
        RuntimeEnvironment.setQualifiers("+land");
        host.stack.get(0).configurationChange();
        RuntimeEnvironment.setQualifiers("+port");
        host.stack.get(0).configurationChange();
        ViewGroup.LayoutParams banner = root.findViewById(R.id.bannerSize).getLayoutParams();
        assertEquals(banner.width / 2, banner.height); // back in portrait: the server's 720x360
        ViewPager banners = root.findViewById(R.id.pager);
        // Tapping the first banner switches the outer pager to the web page and loads the banner's
        // link there.
        banners.getChildAt(0).findViewById(app.util.ViewResources.bannerImage).performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals("https://m.shop.example/event/winter.html", shadowOf(main.mainPage.webView).getLastLoadedUrl());
        // Back on the landing page first, so the later switch to position 1 can only come from the
        // product tap.
        main.viewPager.setCurrentItem(0);
        RecyclerView products = root.findViewById(R.id.list_product);
        products.findViewHolderForAdapterPosition(1).itemView.findViewById(app.util.ViewResources.itemContainer2).performClick();
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals("https://m.shop.example/product/P1002", shadowOf(main.mainPage.webView).getLastLoadedUrl());
    }

    @Test
    public void topBarLinkOpensInMainWebAndSettingsButtonPassesLogin() throws Exception {
        View root = landing();
        root.findViewById(R.id.leftIconView).performClick();
        host.run(300);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals("https://m.shop.example/order/basket.html", shadowOf(main.mainPage.webView).getLastLoadedUrl());
        // logged in: the shop's login cookie is on the web page's domain
        PreferenceStore.putString(main, "shop_login_cookie", "member_id");
        CookieManager.getInstance().setCookie("https://m.shop.example", "member_id=tester");
        SettingsActivity.loggedIn = false;
        root.findViewById(R.id.rightIconView).performClick();
        host.run(300);
        assertTrue(host.top() instanceof SettingsActivity);
        assertTrue(SettingsActivity.loggedIn);
        // a button key that has a badge but no icon, such as news (the reply's parsing is private)
        Method apply = FirstPageFragment.class.getDeclaredMethod("applyLandingJson", String.class, String.class);
        apply.setAccessible(true);
        apply.invoke(main.pagerAdapter.getFirstPageFragment(), "{\"products\":[],\"navi_set\":\"#ff6600\",\"navi_left\":\"news{}\",\"navi_right\":\"settings{}\",\"next\":\"0\"}", "2");
        assertEquals("1", text(root, R.id.leftBadgeView));
    }

    @Test
    public void guideKeepsSwipeOffUntilConfirmed() {
        View root = landing();
        // One ACTION_DOWN event is reused: the pager rejects it while the guide shows and takes it
        // after confirmation.
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.guide_layout).getVisibility());
        assertFalse(main.viewPager.onTouchEvent(down));
        root.findViewById(R.id.guide_okImag).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.guide_layout).getVisibility());
        // The confirmation is kept as guideyn "Y", so it holds across starts.
        assertEquals("Y", PreferenceStore.getString(main, "guideyn", ""));
        assertTrue(main.viewPager.onTouchEvent(down));
    }
}
