package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Rolls the landing banner to its next page on the UI thread, unless the user is scrolling it
 * (FirstPageFragment clears autoRollingBanner then).
 */
public class BannerRollTask extends TimerTask {
    private final FirstPageFragment fragment;
    private final ArrayList<String> imageUrls;

    public BannerRollTask(FirstPageFragment fragment, ArrayList<String> imageUrls) {
        this.fragment = fragment;
        this.imageUrls = imageUrls;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity == null || imageUrls.isEmpty()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragment.autoRollingBanner && fragment.bannerPager != null) {
                    fragment.bannerPager.setCurrentItem((fragment.bannerPager.getCurrentItem() + 1) % imageUrls.size());
                }
            }
        });
    }
}
