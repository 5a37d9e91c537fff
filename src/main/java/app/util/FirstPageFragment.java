/*
 * A fragment for a shop landing screen that requests pages of products and screen settings from
 * the server, then fills a product grid, a banner pager and a top navigation bar. onViewCreated
 * wires the guide overlay, pull-to-refresh, the grid column buttons and a scroll listener. It then
 * calls loadLanding("1"). loadLanding posts a Volley request, and its response goes to
 * applyLandingJson. That method fills the views and stores the server's "next" page, which later
 * scroll-triggered loads send back. nextPage and canLoadMore are shared by the scroll listeners
 * and the response handlers, so only one page request runs at a time and loading stops once the
 * server returns "0".
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.app.lsnmall.CustomViewPager;
import com.app.lsnmall.MainActivity;
import com.app.lsnmall.SettingsActivity;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.lsnmall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstPageFragment extends Fragment {
    /**
     * Page number for the next request, kept as the server sends it; "1" restarts the list and "0"
     * means there are no more pages.
     */
    private String nextPage = "1";
    /**
     * Cleared when a load starts and set again after a response parses or the request fails, so
     * scrolling at the bottom sends one request at a time.
     */
    public boolean canLoadMore = true;
    /**
     * Static, so the anonymous listeners and applyLandingJson reach the most recently created view
     * through this field.
     */
    public static ViewGroup rootView;
    public static ViewGroup overlayView;
    public Activity activity;
    private Context context;
    private SwipeRefreshLayout swipeContainer;
    public int position = 0;
    private RecyclerView productListView;
    private LandingRecyclerAdapter productAdapter;

    /**
     * Only set to false after a page parses.
     */
    private boolean isLoading = false;
    /**
     * Keys are navigation names, optionally with the "_w" suffix; values are drawable ids read in
     * applyLandingJson, where an unknown key shows no icon.
     */
    private Map iconMap = new HashMap();
    /**
     * Either "" or "_w", chosen in applyLandingJson and appended to navigation keys before looking
     * them up in iconMap.
     */
    private String naviSuffix;
    /**
     * Navigation key set on the left side from the server's "navi_left", such as "cart";
     * updateBadges uses it to pick a badge count.
     */
    public String leftNavi = "";
    public String rightNavi = "";
    /**
     * Set to false while the user scrolls the banner by hand and to true when a page settles,
     * through the listener added in applyLandingJson.
     */
    boolean autoRollingBanner = true;
    ViewPager bannerPager;
    private RelativeLayout bannerSize;
    /**
     * Banner height divided by width, taken from the server's "banner_size" so that
     * onConfigurationChanged can resize the banner for a new screen width.
     */
    private float bannerRatio;
    private Timer bannerTimer;
    private String logTag = "*>FragmentLanding";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = (int) (size.x * this.bannerRatio);
        if (newConfig.orientation == 1) {
            try {
                ViewGroup.LayoutParams params = bannerSize.getLayoutParams();
                params.width = width;
                params.height = height;
                bannerSize.setLayoutParams(params);
            } catch (Exception e) {
            }
        }
        if (newConfig.orientation == 2) {
            try {
                ViewGroup.LayoutParams params = bannerSize.getLayoutParams();
                params.width = width;
                bannerSize.setLayoutParams(params);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops the banner auto-roll task so it does not keep firing after the fragment is gone.
        if (this.bannerTimer != null) this.bannerTimer.cancel();
        super.onDestroy();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because the request parameters and click handlers read context from
        // callbacks that run later.
        this.context = getContext();
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_landing_2, container, false);
        overlayView = (ViewGroup) inflater.inflate(R.layout.overlay_loading, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(this.logTag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Navigation bar icons, "_w" keys hold the white variants
        this.iconMap.put("home", R.drawable.navi_home);
        this.iconMap.put("home_w", R.drawable.navi_home_w);
        this.iconMap.put("cart", R.drawable.navi_cart);
        this.iconMap.put("cart_w", R.drawable.navi_cart_w);
        this.iconMap.put("search", R.drawable.navi_search);
        this.iconMap.put("search_w", R.drawable.navi_search_w);
        this.iconMap.put("settings", R.drawable.navi_settings);
        this.iconMap.put("settings_w", R.drawable.navi_settings_w);
        this.iconMap.put("mypage", R.drawable.navi_mypage);
        this.iconMap.put("mypage_w", R.drawable.navi_mypage_w);
        this.iconMap.put("btnclose", R.drawable.navi_btnclose);
        this.iconMap.put("btnclose_w", R.drawable.navi_btnclose_w);
        // The guide overlay appears only while "guideyn" is still empty. While it is open, swiping
        // in MainActivity is disabled; the OK button hides the overlay, stores "Y" and enables
        // swiping again.
        if (PreferenceStore.getString(this.context, "guideyn", "").equals("")) {
            ((MainActivity) MainActivity.appContext).setSwipeEnabled(false);
            final RelativeLayout guideLayout = rootView.findViewById(R.id.guide_layout);
            guideLayout.bringToFront();
            ((TextView) rootView.findViewById(R.id.guideTxtView)).setText(getString(R.string.guide_text));
            rootView.findViewById(R.id.guide_okImag).setOnClickListener(new View.OnClickListener() {

                @Override 
                public void onClick(View v) {
                    guideLayout.setVisibility(8);
                    PreferenceStore.putString(FirstPageFragment.this.context, "guideyn", "Y");
                    ((MainActivity) MainActivity.appContext).setSwipeEnabled(true);
                }
            });
            guideLayout.setVisibility(0);
        }
        this.swipeContainer = rootView.findViewById(R.id.swipe_container);
        this.swipeContainer.setColorSchemeResources(R.color.refresh_color_start, R.color.refresh_color_middle, R.color.refresh_color_end);
        this.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override 
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1. applyLandingJson clears the adapter for page
                // 1, and the spinner is stopped at once rather than when the response arrives.
                FirstPageFragment.this.nextPage = "1";
                FirstPageFragment.this.loadLanding("1");
                FirstPageFragment.this.swipeContainer.setRefreshing(false);
            }
        });
        this.productListView = rootView.findViewById(R.id.list_product);
        // The grid does not scroll on its own, so the outer NestedScrollView's listener below is
        // the only place where paging is triggered.
        this.productListView.setNestedScrollingEnabled(false);
        GridLayoutManager productLayoutManager = new GridLayoutManager(this.context, 2);
        this.productListView.setLayoutManager(productLayoutManager);
        this.productAdapter = new LandingRecyclerAdapter(this.context);
        this.productAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
        this.productListView.setAdapter(this.productAdapter);
        // These four arrays are index-aligned: index i is the i-th mode and gives a grid of i + 1
        // columns in switchGridMode.
        int[] buttonIds = {R.id.img_all, R.id.img_half, R.id.img_one};
        int[] iconIds = {R.id.img_allTxt, R.id.img_halfTxt, R.id.img_oneTxt};
        int[] backIds = {R.drawable.btn_all_normal, R.drawable.btn_half_normal, R.drawable.btn_one_normal};
        int[] darkIds = {R.drawable.btn_all_selected, R.drawable.btn_half_selected, R.drawable.btn_one_selected};

        // Both the text view and the image view of each mode button switch the grid, so a tap on
        // either one has the same effect.
        for (int i = 0; i < 3; i++) {
            final int position = i;
            final View iconView = rootView.findViewById(iconIds[i]);
            iconView.setOnClickListener(new View.OnClickListener() {

                @Override 
                public void onClick(View v) {
                    FirstPageFragment.this.switchGridMode(FirstPageFragment.rootView, position, buttonIds, iconIds, backIds, darkIds);
                }
            });
            final View buttonView = rootView.findViewById(buttonIds[i]);
            buttonView.setOnClickListener(new View.OnClickListener() {

                @Override 
                public void onClick(View v) {
                    FirstPageFragment.this.switchGridMode(FirstPageFragment.rootView, position, buttonIds, iconIds, backIds, darkIds);
                }
            });
        }
        final NestedScrollView nestedScrollView = rootView.findViewById(R.id.bg_scrollView);
        final RelativeLayout linearGone = rootView.findViewById(R.id.ll_gone);
        final SwipeRefreshLayout swipeContainView = rootView.findViewById(R.id.swipe_container);
        final RelativeLayout bannerLayout = rootView.findViewById(R.id.rll_banner);
        linearGone.bringToFront();
        // The pinned menu copy and the banner consume every touch so that touches do not reach the
        // views behind them.
        linearGone.setOnTouchListener(new View.OnTouchListener() {

            @Override 
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        bannerLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override 
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override 
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                View content = nestedScrollView.getChildAt(0);
                // Load the next page once the bottom of the content is reached
                try {
                    // The next page loads when the space below the viewport is no more than the
                    // footer height. For example, bottom 3000, viewport 1800, scrollY 1100 and
                    // footer 150 give 3000 − 3050 = −50, which triggers a load. canLoadMore is
                    // cleared before the call so that further scroll events do not send a second
                    // request.
                    if (content.getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY() + v.findViewById(R.id.scroll_footer).getHeight()) <= 0 && !FirstPageFragment.this.nextPage.equals("0") && FirstPageFragment.this.canLoadMore) {
                        FirstPageFragment.this.canLoadMore = false;
                        FirstPageFragment.this.loadLanding(FirstPageFragment.this.nextPage);
                    }
                } catch (Exception e) {
                    // If any lookup here throws, the next page is requested without checking
                    // nextPage or canLoadMore.
                    FirstPageFragment.this.loadLanding(FirstPageFragment.this.nextPage);
                }
                View linearView = rootView.findViewById(R.id.ll_tabMenu);
                View pinnedMenu = rootView.findViewById(R.id.ll_gone);
                // While the inline tab menu's top is still at or below the scroll offset, the
                // inline menu shows and the pinned copy is hidden (4 is INVISIBLE); once it
                // scrolls past, they swap.
                if (linearView.getTop() >= scrollY) {
                    pinnedMenu.setVisibility(4);
                    linearView.setVisibility(0);
                } else {
                    pinnedMenu.setVisibility(0);
                    linearView.setVisibility(4);
                }
            }
        });
        // Adds spacing of 25 around grid items.
        this.productListView.addItemDecoration(new SpacingItemDecoration(25));
        loadLanding("1");
    }

    /**
     * position 0, 1 or 2 selects 1, 2 or 3 columns. Every button is first reset to its normal
     * background, then the chosen one gets its selected background, so exactly one mode looks
     * active.
     */
    public void switchGridMode(View rootView, int position, int[] buttonIds, int[] iconIds, int[] backIds, int[] darkIds) {
        // A new GridLayoutManager is built each time because the span count is fixed when it is
        // created here.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), position + 1);
        for (int i = 0; i < buttonIds.length; i++) {
            rootView.findViewById(buttonIds[i]).setBackgroundResource(backIds[i]);
            rootView.findViewById(iconIds[i]).setBackgroundResource(backIds[i]);
        }
        rootView.findViewById(buttonIds[position]).setBackgroundResource(darkIds[position]);
        rootView.findViewById(iconIds[position]).setBackgroundResource(darkIds[position]);
        this.productListView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Any exception, for example when rootView or a badge view is not available, is swallowed so
     * that badges simply stay as they were.
     */
    public void updateBadges() {
        try {
            updateBadge((TextView) rootView.findViewById(R.id.leftBadgeView), this.leftNavi);
            updateBadge((TextView) rootView.findViewById(R.id.rightBadgeView), this.rightNavi);
        } catch (Exception e) {
        }
    }

    /**
     * The chain of ifs keeps only the count that matches key: every step whose key does not match
     * passes the previous value down. With news 2, push 3 and coupon 4, the key "coupon" zeroes
     * notiCnt, sets pushCnt to 0, keeps cponCnt at 4 and passes 4 on to badgeCnt. The key
     * "settings" zeroes every single count but keeps badgeCnt, the sum of news, push and coupon (2
     * + 3 + 4 = 9).
     */
    private void updateBadge(TextView badgeView, String key) {
        boolean hasBadge;
        if (badgeView != null) {
            if (key.equals("news") || key.equals("push") || key.equals("coupon") || key.equals("cart") || key.equals("viewed") || key.equals("settings")) {
                int notiCnt = PreferenceStore.getInt(getContext(), "badge_news", 0);
                int pushCnt = PreferenceStore.getInt(getContext(), "badge_push", 0);
                int cponCnt = PreferenceStore.getInt(getContext(), "badge_coupon", 0);
                int cartCnt = PreferenceStore.getInt(getContext(), "badge_cart", 0);
                int viewdCnt = PreferenceStore.getInt(getContext(), "badge_viewed", 0);
                int badgeCnt = notiCnt + pushCnt + cponCnt;
                if (!key.equals("news")) {
                    notiCnt = 0;
                }
                if (!key.equals("push")) {
                    pushCnt = notiCnt;
                }
                if (!key.equals("coupon")) {
                    cponCnt = pushCnt;
                }
                if (!key.equals("cart")) {
                    cartCnt = cponCnt;
                }
                if (!key.equals("viewed")) {
                    viewdCnt = cartCnt;
                }
                if (!key.equals("settings")) {
                    badgeCnt = viewdCnt;
                }
                hasBadge = false;
                if (badgeCnt > 0) {
                    hasBadge = true;
                }
                if (hasBadge) {
                    badgeView.setText(String.valueOf(badgeCnt));
                    badgeView.setVisibility(0);
                    return;
                }
                badgeView.setVisibility(8);
                return;
            }
            // Keys outside the six badge keys, such as "home", always hide the badge.
            badgeView.setVisibility(8);
        }
    }

    /**
     * Page "0" sends nothing. An empty response is ignored, so the screen stays as it was; a failed
     * request also sets canLoadMore again, so scrolling retries it.
     */
    public void loadLanding(final String targetPage) {
        if (!targetPage.equals("0")) {
            // Sent as a form POST to the app landing endpoint under AppConfig.serverUrl.
            String apiUrl = AppConfig.serverUrl + "/API6.0/app_landing.php";
            Log.d(this.logTag, "url:" + apiUrl);
            // Read once here, so all parameters of this request use the language in effect when
            // the request was built.
            final String languageFlag = FunLib.getLanguageCode(getContext());
            StringRequest postRequest = new StringRequest(Request.Method.POST, apiUrl, new Response.Listener<String>() {

                @Override 
                public void onResponse(String obj) {
                    handleResponse((String) obj);
                }

                public void handleResponse(String response) {
                    // Only a non-empty body reaches applyLandingJson; canLoadMore is set again
                    // only there or in the error listener.
                    if (!response.equals("")) {
                        FirstPageFragment.this.applyLandingJson(response, targetPage);
                    }
                }
            }, new Response.ErrorListener() {

                @Override 
                public void onErrorResponse(VolleyError error) {
                    FirstPageFragment.this.canLoadMore = true;
                }
            }) {

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }

                @Override 
                public Map getHeaders() {
                    // Declares form encoding to match the map returned by getParams, which Volley
                    // encodes as the body.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override 
                protected Map getParams() {
                    // "next" carries targetPage, so the server returns the page after the one the
                    // previous response named. User and device identifiers come from
                    // PreferenceStore and default to "".
                    Map<String, String> params = new HashMap<>();
                    params.put("app_id", "YOUR_APP_ID");
                    params.put("next", targetPage);
                    params.put("app_uid", PreferenceStore.getString(FirstPageFragment.this.context, "app_uid", ""));
                    params.put("app_os", "android");
                    params.put("mem_id", PreferenceStore.getString(FirstPageFragment.this.context, "mem_id", ""));
                    params.put("app_ver", FunLib.getAppVersion(FirstPageFragment.this.getContext()));
                    params.put("app_lang", languageFlag);
                    params.put("mem_type", PreferenceStore.getString(FirstPageFragment.this.context, "mem_type", ""));
                    params.put("app_gaid", PreferenceStore.getString(FirstPageFragment.this.context, "app_gaid", ""));
                    params.put("byapps_core_ver", "6.0.22");
                    Log.d(FirstPageFragment.this.logTag, params.toString());
                    return params;
                }
            };
            // Queued on the shared request queue; both listeners run later on the main thread.
            NetworkManager.getInstance(this.context).getRequestQueue().add(postRequest);
        }
    }

    private void applyLandingJson(String json, final String targetPage) {
        // Page 1 empties the grid before parsing, so the old items are gone even if this JSON then
        // fails to parse.
        if (targetPage.equals("1")) {
            this.productAdapter.clearItems();
        }
        try {
            JSONObject rootJson = new JSONObject(json);
            // "products", "navi_set", "navi_left", "navi_right" and "next" are required. A missing
            // key throws a JSONException, which ends the whole method at the empty catch block.
            // That skips the rest of the update and leaves canLoadMore false, so only a refresh
            // loads again.
            JSONArray itemArray = rootJson.getJSONArray("products");
            String groupFlag = "N";
            // Defaults to "N" when the flag is absent or empty; "Y" is the only value for which
            // products are added below.
            if (rootJson.has("products_group_use") && !rootJson.getString("products_group_use").equals("")) {
                groupFlag = rootJson.getString("products_group_use");
            }
            final String grouping = groupFlag;
            RelativeLayout bannerLayout = rootView.findViewById(R.id.rll_banner);
            // The title, banner and scroll setup are built only for the first page; later pages
            // only append products and refresh the navigation bar.
            if (targetPage.equals("1")) {
                String bannerTitle = "BEST";
                if (rootJson.has("align_title") && !rootJson.getString("align_title").equals("")) {
                    bannerTitle = rootJson.getString("align_title");
                }
                // "align_title_use" set to "N" blanks the title even when "align_title" was given.
                if (rootJson.has("align_title_use") && rootJson.getString("align_title_use").equals("N")) {
                    bannerTitle = "";
                }
                ((TextView) rootView.findViewById(R.id.align_title)).setText(bannerTitle);
                ((TextView) rootView.findViewById(R.id.banner_align_title)).setText(bannerTitle);
                // The banner is hidden when it is turned off, missing or empty; otherwise it needs
                // "banner_size" as well as "link" and "img" in each entry.
                if (!rootJson.has("banner_use") || rootJson.getString("banner_use").equals("N") || !rootJson.has("banner") || rootJson.getJSONArray("banner").length() <= 0) {
                    rootView.findViewById(R.id.bannerSize).setVisibility(View.GONE);
                } else {
                    JSONArray bannerItems = rootJson.getJSONArray("banner");
                    ArrayList<String> imageUrls = new ArrayList<>();
                    ArrayList<String> linkUrls = new ArrayList<>();
                    // imageUrls and linkUrls stay index-aligned, so banner i opens link i.
                    for (int b = 0; b < bannerItems.length(); b++) {
                        linkUrls.add(bannerItems.getJSONObject(b).getString("link"));
                        imageUrls.add(bannerItems.getJSONObject(b).getString("img"));
                    }
                    this.bannerPager = rootView.findViewById(R.id.pager);
                    LandingBannerAdapter bannerAdapter = new LandingBannerAdapter(this.context, imageUrls, linkUrls, rootJson.getString("banner_size"));
                    this.bannerPager.setAdapter(bannerAdapter);
                    TabLayout tabLayout = rootView.findViewById(R.id.indicator);
                    tabLayout.removeAllTabs();
                    // The first indicator tab starts with the selected icon and the others with
                    // the unselected icon, one for each adapter page.
                    TabLayout.Tab tab = tabLayout.newTab();
                    tabLayout.addTab(tab.setIcon(R.drawable.indicator_selected));
                    for (int b2 = 1; b2 < bannerAdapter.getCount(); b2++) {
                        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.indicator_unselected));
                    }
                    // Pager and tabs follow each other: swiping the pager selects a tab, and
                    // selecting a tab moves the pager.
                    this.bannerPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                        @Override 
                        public void onTabUnselected(TabLayout.Tab tab) {
                            tab.setIcon(R.drawable.indicator_unselected);
                        }

                        @Override 
                        public void onTabSelected(TabLayout.Tab tab) {
                            tab.setIcon(R.drawable.indicator_selected);
                            FirstPageFragment.this.bannerPager.setCurrentItem(tab.getPosition());
                        }

                        @Override 
                        public void onTabReselected(TabLayout.Tab tab) {
                        }
                    });
                    this.bannerSize = rootView.findViewById(R.id.bannerSize);
                    ViewGroup.LayoutParams params = this.bannerSize.getLayoutParams();
                    int width = this.getContext().getResources().getDisplayMetrics().widthPixels;
                    // "banner_size" must be "WIDTHxHEIGHT"; a missing part or a non-number throws
                    // an unchecked exception that the JSONException catch block does not handle.
                    String[] sizes = rootJson.getString("banner_size").split(Pattern.quote("x"));
                    // Banner height keeps the "WIDTHxHEIGHT" ratio sent by the server
                    float height = Integer.parseInt(sizes[1]) * width / Integer.parseInt(sizes[0]);
                    this.bannerRatio = height / width;
                    params.width = width;
                    params.height = (int) height;
                    this.bannerSize.setLayoutParams(params);
                    // Fires every 5 seconds, first after 5 seconds; each load of page 1 with a
                    // banner replaces the previous Timer, and onDestroy cancels it.
                    if (this.bannerTimer != null) this.bannerTimer.cancel();
                    this.bannerTimer = new Timer();
                    this.bannerTimer.schedule(new BannerRollTask(this, imageUrls), 5000L, 5000L);
                    // skipFirst starts true and only onPageSelected clears it, so scroll callbacks
                    // before the first page change leave autoRollingBanner alone. After that,
                    // every onPageScrolled clears the flag, and onPageSelected and
                    // onPageScrollStateChanged set it again.
                    this.bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        private boolean skipFirst = true;

                        @Override 
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            if (this.skipFirst) {
                                this.skipFirst = true;
                            } else {
                                FirstPageFragment.this.autoRollingBanner = false;
                            }
                        }

                        @Override 
                        public void onPageSelected(int position) {
                            FirstPageFragment.this.autoRollingBanner = true;
                            this.skipFirst = false;
                        }

                        @Override 
                        public void onPageScrollStateChanged(int state) {
                            FirstPageFragment.this.autoRollingBanner = true;
                        }
                    });
                    // Without grouping, the tab menu is hidden and this listener replaces the one
                    // from onViewCreated. Paging still works, and the menu swap below is skipped
                    // because grouping is "N".
                    if (grouping.equals("N")) {
                        rootView.findViewById(R.id.ll_tabMenu).setVisibility(View.GONE);
                        final NestedScrollView scrollView = rootView.findViewById(R.id.bg_scrollView);
                        ((NestedScrollView) rootView.findViewById(R.id.bg_scrollView)).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

                            @Override 
                            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                View content = scrollView.getChildAt(0);
                                try {
                                    if (content.getBottom() - (scrollView.getHeight() + scrollView.getScrollY() + v.findViewById(R.id.scroll_footer).getHeight()) <= 0 && !FirstPageFragment.this.nextPage.equals("0") && FirstPageFragment.this.canLoadMore) {
                                        FirstPageFragment.this.canLoadMore = false;
                                        FirstPageFragment.this.loadLanding(FirstPageFragment.this.nextPage);
                                    }
                                } catch (Exception e) {
                                    FirstPageFragment.this.loadLanding(FirstPageFragment.this.nextPage);
                                }
                                LinearLayout linearView = rootView.findViewById(R.id.ll_tabMenu);
                                View pinnedMenu = rootView.findViewById(R.id.ll_gone);
                                if (!grouping.equals("N")) {
                                    if (linearView.getTop() >= scrollY) {
                                        pinnedMenu.setVisibility(4);
                                        linearView.setVisibility(0);
                                        return;
                                    }
                                    pinnedMenu.setVisibility(0);
                                    linearView.setVisibility(4);
                                }
                            }
                        });
                        this.productListView.addItemDecoration(new SpacingItemDecoration(25));
                    }
                }
            }
            // Reset on each response so that a previous "_w" choice does not carry over.
            this.naviSuffix = "";
            // A dark "navi_set" color (isLightColor true) selects the white "_w" icon keys.
            if (FunLib.isLightColor(rootJson.getString("navi_set"))) {
                this.naviSuffix = "_w";
            }
            // "navi_set" must be a color string Color.parseColor accepts, such as "#RRGGBB"; any
            // other non-empty value throws an unchecked exception.
            if (!rootJson.getString("navi_set").equals("")) {
                bannerLayout.setBackgroundColor(Color.parseColor(rootJson.getString("navi_set")));
            }
            if (!rootJson.getString("navi_left").equals("")) {
                ImageView leftIcon = rootView.findViewById(R.id.leftIconView);
                // The value is split on the literal "{}": "search{}target" gives the key "search"
                // and the link "target". "settings{}" gives only ["settings"], because split drops
                // trailing empty strings, so the link becomes "".
                String[] naviLeft = rootJson.getString("navi_left").split(Pattern.quote("{}"));
                this.leftNavi = naviLeft[0];
                // A key missing from iconMap, such as "news", shows no icon.
                Object leftRes = this.iconMap.get(naviLeft[0] + this.naviSuffix);
                // Resource id 0 clears the image view.
                leftIcon.setImageResource(leftRes == null ? 0 : (Integer) leftRes);
                bindNaviButton(leftIcon, rootView, naviLeft.length > 1 ? naviLeft[1] : "", naviLeft[0]);
            }
            if (!rootJson.getString("navi_right").equals("")) {
                ImageView rightIcon = rootView.findViewById(R.id.rightIconView);
                String[] naviRight = rootJson.getString("navi_right").split(Pattern.quote("{}"));
                this.rightNavi = naviRight[0];
                Object rightRes = this.iconMap.get(naviRight[0] + this.naviSuffix);
                rightIcon.setImageResource(rightRes == null ? 0 : (Integer) rightRes);
                bindNaviButton(rightIcon, rootView, naviRight.length > 1 ? naviRight[1] : "", naviRight[0]);
            }
            ImageView logoView = rootView.findViewById(R.id.logoView);
            TextView naviTitle = rootView.findViewById(R.id.naviTitle);
            // Without a logo URL, the text title shows instead: white (-1) when isLightColor is
            // true, otherwise black (-16777216).
            if (!rootJson.has("logo") || rootJson.getString("logo").equals("")) {
                Boolean lightTone = FunLib.isLightColor(rootJson.getString("navi_set"));
                naviTitle.setText(R.string.navi_title);
                logoView.setVisibility(8);
                if (lightTone.booleanValue()) {
                    naviTitle.setTextColor(-1);
                } else {
                    naviTitle.setTextColor(-16777216);
                }
            } else {
                // Glide loads with the application context, so the request is not tied to this
                // fragment's lifecycle.
                Glide.with(this.context.getApplicationContext()).load(rootJson.getString("logo")).into(logoView);
                naviTitle.setVisibility(8);
            }
            // Stored for the next scroll-triggered load; "0" stops further paging.
            this.nextPage = rootJson.getString("next");
            // Products are added only when grouping is "Y"; any other value hides the tab menu and
            // adds nothing from this page.
            if (grouping.equals("Y")) {
                if (itemArray.length() > 0) {
                    for (int b3 = 0; b3 < itemArray.length(); b3++) {
                        JSONObject productJson = itemArray.getJSONObject(b3);
                        HashMap<String, String> productData = new HashMap<>();
                        productData.put("title", productJson.getString("title"));
                        productData.put("price", productJson.getString("price"));
                        productData.put("link", productJson.getString("link"));
                        // The adapter reads the image under "thum", taken from the server's "img".
                        productData.put("thum", productJson.getString("img"));
                        this.productAdapter.addItem(productData, b3);
                    }
                }
                this.productAdapter.notifyDataSetChanged();
            } else {
                rootView.findViewById(R.id.ll_tabMenu).setVisibility(View.GONE);
            }
            this.isLoading = false;
            // Reached only after a fully parsed response, which lets the scroll listeners request
            // the next page.
            this.canLoadMore = true;
            // Badges are refreshed after leftNavi and rightNavi may have changed.
            updateBadges();
        } catch (JSONException e2) {
        }
    }

    /**
     * An empty linkTarget gives built-in actions: "home" and "btnclose" move the main pager to
     * page 1, "settings" opens SettingsActivity, and any other key does nothing. A non-empty
     * linkTarget always opens that URL in the main web view.
     */
    private void bindNaviButton(ImageView iconView, final View layoutRoot, final String linkTarget, final String naviKey) {
        iconView.setOnClickListener(new View.OnClickListener() {

            @Override 
            public void onClick(View v) {
                ViewPager viewPager = (CustomViewPager) FirstPageFragment.this.getActivity().findViewById(ViewResources.viewPager);
                if (linkTarget.equals("")) {
                    if (naviKey.equals("home") || naviKey.equals("btnclose")) {
                        viewPager.setCurrentItem(1);
                    } else if (naviKey.equals("settings")) {
                        if (FunLib.isAutoLogin(FirstPageFragment.this.getContext())) {
                            // With auto-login on, the settings screen gets the web view's current
                            // login state before it opens.
                            SettingsActivity.loggedIn = ((MainActivity) MainActivity.appContext).mainPage.webView.isLoggedIn();
                        }
                        Intent gotoSettings = new Intent(FirstPageFragment.this.context, SettingsActivity.class);
                        gotoSettings.addFlags(4456448);
                        // The "ani" extra with "up" is passed to SettingsActivity.
                        gotoSettings.putExtra("ani", "up");
                        FirstPageFragment.this.startActivity(gotoSettings);
                    }
                } else {
                    FunLib.goMainWebWithUrl(linkTarget, "", true);
                }
            }
        });
    }
}
