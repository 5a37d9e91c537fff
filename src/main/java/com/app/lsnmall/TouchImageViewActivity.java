/*
 * Shows a swipeable gallery of images whose URLs arrive in the "imgurl" intent extra, separated by
 * "|". A leading numeric segment in that extra sets the maximum zoom instead of naming an image.
 * onCreate fills the static URL list and zoom limit, shows a shared loading dialog and attaches
 * the adapter. Each page the adapter builds queues a Volley image request, and the request's
 * callbacks dismiss that dialog and, on success, fill the page. The static fields link the
 * activity to the static adapter class, so onCreate must set them before the pager asks for pages.
 */
package com.app.lsnmall;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.LayoutResources;
import app.util.NetworkManager;
import app.util.ThemeIds;
import app.util.ViewResources;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class TouchImageViewActivity extends AppCompatActivity {
    /**
     * Holds one URL string per page; the adapter reads it for its page count and for each request,
     * and every onCreate replaces it.
     */
    public static ArrayList imageUrls;
    /**
     * Zoom limit applied to every page; it is 4 unless the extra starts with a numeric segment.
     */
    public static int maxZoom;
    /**
     * One dialog serves all pages: the first callback to arrive dismisses it, and later callbacks
     * find it already hidden.
     */
    public static Dialog loadingDialog;
    private ViewPager viewPager;
    private TextView pageIndicator;

    static class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page is inflated and attached to the pager here, and destroyItem later removes
            // this same returned view.
            View view = LayoutInflater.from(container.getContext()).inflate(
                    LayoutResources.touchImagePage, container, false);
            TouchImageView imageView = view.findViewById(ViewResources.touchImage);
            imageView.setMaxZoom(maxZoom);
            ((ViewPager) container).addView(view);

            Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    onLoaded(response);
                }
                
                public void onLoaded(Bitmap bitmap) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The bitmap and visibility are set before resetting zoom, so a newly loaded
                    // image always starts unzoomed at scale 1.
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setZoom(1.0f);
                }
            };
            
            // On failure only the dialog is dismissed; the page stays without a bitmap.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            };

            // A maximum width and height of 0 make Volley decode the image at full size, so
            // zooming works on the original resolution.
            ImageRequest request = new ImageRequest(
                    (String) imageUrls.get(position),
                    listener,
                    0, 0,
                    ImageView.ScaleType.FIT_XY,
                    Bitmap.Config.ARGB_8888,
                    errorListener);
            request.setTag(container.getContext()); // the viewer, which cancels its requests when it closes
            
            NetworkManager.getInstance(container.getContext()).getRequestQueue().add(request);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    static TextView getPageIndicator(TouchImageViewActivity activity) {
        return activity.pageIndicator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(LayoutResources.touchImageActivity);
        
        loadingDialog = new Dialog(this, ThemeIds.themeStyleId);
        loadingDialog.setContentView(LayoutInflater.from(this).inflate(
                LayoutResources.loadingDialog, null));
        loadingDialog.show();

        String imgUrl = getIntent().getStringExtra("imgurl");
        String[] urlArray;
        
        if (imgUrl.contains("|")) {
            urlArray = imgUrl.split(Pattern.quote("|"));
        } else {
            urlArray = new String[]{imgUrl};
        }

        // Both values are reset before parsing, because the static fields would otherwise keep the
        // previous viewer's settings.
        maxZoom = 4;
        imageUrls = new ArrayList();
        
        // A leading numeric segment followed by URLs sets the maximum zoom
        if (urlArray.length > 1 && TextUtils.isDigitsOnly(urlArray[0])) {
            // For "2|a.jpg|b.jpg", maxZoom becomes 2 and two pages remain; a lone "5" has no "|",
            // so it stays a single URL.
            maxZoom = Integer.parseInt(urlArray[0]);
            for (int i = 1; i < urlArray.length; i++) {
                imageUrls.add(urlArray[i]);
            }
        } else {
            imageUrls.addAll(java.util.Arrays.asList(urlArray));
        }

        pageIndicator = findViewById(ViewResources.imagePageIndicator);
        pageIndicator.setText("1 / " + imageUrls.size());
        
        viewPager = findViewById(ViewResources.imagePager);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // A limit equal to the page count makes the pager create every page at once, so all
        // requests start together and no page is rebuilt when swiped back.
        viewPager.setOffscreenPageLimit(imageUrls.size());
        
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so position 0 of 3 pages shows "1 / 3".
                getPageIndicator(TouchImageViewActivity.this).setText(
                        (position + 1) + " / " + imageUrls.size());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity in instantiateItem, so no callback
        // touches a closed viewer.
        NetworkManager.getInstance(this).getRequestQueue().cancelAll(this);
        loadingDialog.dismiss();
        loadingDialog = null; // the static field would keep the closed viewer
    }
}
