/*
 * Shows a dimmed, swipeable banner popup with one page per image, built from pipe-separated image
 * and link lists passed in the launching intent. A tap on a page comes back through onBannerClick.
 * It either opens the link directly or first reports the click through MainActivity.sendPopClick,
 * which happens only when both the idx and apiUrl are non-empty. Opening a link always ends by
 * closing the popup. The apiUrl value also switches the popup into exit mode: when it contains the
 * finish-popup endpoint, both buttons finish the whole task and the close button shows the exit
 * label.
 */
package com.app.lsnmall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.util.AppConfig;
import app.util.FunLib;
import app.util.LayoutResources;
import app.util.PopBannerItem;
import app.util.PreferenceStore;
import app.util.StringResources;
import app.util.AnimResources;
import app.util.ViewResources;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

// rolling banner
public class PopBannerRollingActivity extends AppCompatActivity implements PopBannerAdapter.PopBannerListener {

    private Context context;
    private ViewPager2 viewPager;
    private String[] urls; // url array
    private String[] imageUrls; // image url array
    private TabLayout tabLayout;
    /**
     * Reporting endpoint from the intent. Besides gating click reporting, it selects exit mode and
     * the preference key used for the not-today choice.
     */
    private String apiUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Darkens whatever lies behind the popup window, with a dim amount of 0.3.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.3f;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(LayoutResources.popBannerRolling);
        context = PopBannerRollingActivity.this;

        Intent intent = getIntent();
        String openIdx = intent.getStringExtra("openidx");
        String openUrl = intent.getStringExtra("openurl"); // [url1|url2]
        String imgUrl = intent.getStringExtra("imgurl"); // [https://img.example/image1.jpg|https://img.example/image2.jpg]

        // Splits on an escaped pipe. A value made only of separators, such as "|", splits to a
        // zero-length array and falls to the next branch, which keeps the whole string as one
        // link.
        if (!TextUtils.isEmpty(openUrl) && openUrl.split("\\|").length > 0) {
            urls = openUrl.split("\\|");
        } else if (!TextUtils.isEmpty(openUrl)) {
            urls = new String[]{openUrl}; // single url
        } else {
            urls = new String[]{};
        }

        // The image list arrives URL-encoded, so it is decoded before splitting; if decoding
        // throws, the value is used as received.
        try {
            imgUrl = URLDecoder.decode(imgUrl, "UTF-8");
        } catch (Exception e) {
            // failed
        }

        if (!TextUtils.isEmpty(imgUrl) && imgUrl.split("\\|").length > 0) {
            imageUrls = imgUrl.split("\\|");
        } else if (!TextUtils.isEmpty(imgUrl)) {
            imageUrls = new String[]{imgUrl}; // 단일 image url
        } else {
            imageUrls = new String[]{};
        }

        apiUrl = intent.getStringExtra("apiurl");

        viewPager = findViewById(ViewResources.bannerPager);
        tabLayout = findViewById(ViewResources.bannerIndicator);

        // load pager
        List<PopBannerItem> pagerItems = new ArrayList<>();

        // The page count follows imageUrls, and urls is read at the same index; pages past the
        // last link get an empty one.
        for (int i = 0; i < imageUrls.length; i++) {
            PopBannerItem pi = new PopBannerItem();
            pi.setImageUrl(imageUrls[i]); // image url
            pi.setUrl(i < urls.length ? urls[i] : ""); // url; an image without a link gets none
            // Every page gets the same openidx value, and that value is what onBannerClick
            // reports.
            pi.setIdx(openIdx); // idx
            pagerItems.add(pi);
        }

        // The activity itself is passed as the listener, so page taps arrive in onBannerClick.
        PopBannerAdapter adapter = new PopBannerAdapter(this, pagerItems, this);
        viewPager.setAdapter(adapter);

        // One page or none needs no page indicator.
        if (pagerItems.size() < 2) {
            tabLayout.setVisibility(View.GONE);
        }

        // Attaching the mediator creates one tab per adapter page and keeps the selected tab in
        // step with swipes. The strategy leaves tabs without text, so they serve only as position
        // markers.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
            }
        }).attach();

        Button btn = findViewById(ViewResources.notTodayButton);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The date is saved before closing, so the stored choice exists even when the
                // whole task is finished next.
                saveNotTodayPref();
                if (apiUrl.contains("/API6.0/app_finish_popup.php")) {
                    closeApp();
                } else {
                    closeBanner();
                }
            }
        });

        btn = findViewById(ViewResources.bannerCloseButton);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (apiUrl.contains("/API6.0/app_finish_popup.php")) {
                    closeApp();
                } else {
                    closeBanner();
                }
            }
        });
        if (apiUrl.contains("/API6.0/app_finish_popup.php")) {
            btn.setText(getString(StringResources.exitButtonText));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * overridePendingTransition must come right after finish to replace the transition of this
     * close.
     */
    private void closeBanner() {
        finish();
        overridePendingTransition(AnimResources.dismissEnter, AnimResources.dismissExit);
    }

    /**
     * Maps custom-scheme links: three fixed names open server pages with a top bar, and the
     * settings link is handed to MainActivity. The window and safari forms carry a target after
     * the "?". Any other link of this scheme does nothing here.
     */
    private void handleBannerUrl(String url) {

        if (url.equals("byapps://shopNews")) {
            openWebView(AppConfig.serverUrl + "/API6.0/news_feed.php", true);
        } else if (url.equals("byapps://shopPush")) {
            openWebView(AppConfig.serverUrl + "/API6.0/push_feed.php", true);
        } else if (url.equals("byapps://shopCoupon")) {
            openWebView(AppConfig.serverUrl + "/API6.0/app_coupon.php", true);
        } else if (url.equals("byapps://showSettings")) {
            ((MainActivity)MainActivity.appContext).handleUrl(url);
        } else if (url.startsWith("byapps://window")) {
            String url2 = url.replaceFirst("byapps:\\/\\/window\\?","");
            if (!url2.equals("")) {
                openWebView(url2, false);
            }
        } else if (url.startsWith("byapps://safari")) {
            String url2 = url.replaceFirst("byapps:\\/\\/safari\\?","");
            if (!url2.equals("")) {
                // The stripped target goes to an external app through the standard VIEW action
                // rather than the in-app web view.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url2)));
            }
        }

    }

    /**
     * Links outside the custom scheme go to MainActivity.handleUrl. In every case the banner is
     * closed afterwards, even when nothing was opened.
     */
    private void openBannerLink(String url) {
        if (url.startsWith("byapps://")) {
            handleBannerUrl(url);
        } else {
            ((MainActivity)MainActivity.appContext).handleUrl(url);
        }
        closeBanner();
    }

    @Override
    public void onBannerClick(PopBannerItem item) {

        // Click reporting needs both an idx and a reporting endpoint; with either one empty, the
        // link opens without a report.
        if (item.getIdx().equals("") || apiUrl.equals("")) {
            openBannerLink(item.getUrl());
        } else {
            trackAndOpen(item.getIdx(), item.getUrl());
        }

    }

    /**
     * Stores today's date string. The finish popup keeps its own key, so saving one choice never
     * overwrites the other.
     */
    private void saveNotTodayPref() {
        String key = "notToday";

        if (apiUrl.contains("/API6.0/app_finish_popup.php")) {
            key = "notToday_rp";
        }

        PreferenceStore.putString(context, key, FunLib.getDateString());
    }

    /**
     * Opens the in-app web view. isApi is set only for the four listed endpoints, so the push feed
     * path, for example, opens with isApi false.
     */
    private void openWebView(String url, boolean isTopbar) {

        boolean isApi = false;

        if (url.contains("/API6.0/news_feed.php") ||
            url.contains("/API6.0/app_coupon.php") ||
            url.contains("/API6.0/reward_list.php") ||
            url.contains("/API6.0/app_retarget_cart.php") ) {
            isApi = true;
        }

        Intent i = new Intent(context, WebviewActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        i.putExtra("isApi", isApi);
        i.putExtra("isTopbar", isTopbar);
        i.putExtra("title", "");
        i.putExtra("url", url);
        i.putExtra("fromSettings", false);
        i.putExtra("ani", "side");
        startActivity(i);
        overridePendingTransition(AnimResources.forwardEnter, AnimResources.forwardExit);

    }

    /**
     * finishAffinity closes this popup and every activity below it in the same task.
     */
    private void closeApp() {
        finishAffinity();
    }

    /**
     * Sends the report to the endpoint held in apiUrl before the link is opened.
     */
    private void trackAndOpen(String idx, String url) {
        ((MainActivity)MainActivity.appContext).sendPopClick(idx, apiUrl);
        openBannerLink(url);
    }

}
