package com.app.lsnmall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AnimResources;
import app.util.AppConfig;
import app.util.DrawableResources;
import app.util.FunLib;
import app.util.LayoutResources;
import app.util.PreferenceStore;
import app.util.StringResources;
import app.util.ViewResources;
import app.util.NetworkManager;

import com.android.volley.toolbox.NetworkImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

public class PopBannerActivity extends AppCompatActivity {

    private Context context;
    private String tag = "*>PopBannerActivity";
    private NetworkImageView imageView;
    private GifImageView gifImageView;
    /**
     * Both are overwritten from intent extras in onCreate, and later contains and equals calls
     * expect those extras to be present.
     */
    private String openUrl = "";
    private String apiUrl = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.3f;
        getWindow().setAttributes(layoutParams);
        getWindow().setWindowAnimations( android.R.style.Animation_Toast );

        setContentView( LayoutResources.activity_pop_banner );
        context = this;

        final Intent intent = getIntent();
        final String str_id = intent.getStringExtra("openidx");
        openUrl = intent.getStringExtra("openurl");
        String imgPath = intent.getStringExtra("imgurl");
        apiUrl = intent.getStringExtra("apiurl");

        // If decoding fails, the path is used exactly as received.
        try {
            imgPath = URLDecoder.decode(imgPath, "UTF-8");
        } catch (Exception e) {}

        imageView = findViewById(ViewResources.banner_image);
        gifImageView = findViewById(ViewResources.banner_gif);

        // Any ".gif" in the decoded path selects the GIF view. For example, "banner.gif?v=2"
        // counts as a GIF.
        if(imgPath.contains(".gif")){
            gifImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
        else {
            gifImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }

        final Button notTodayButton = findViewById(ViewResources.btn_not_today);
        notTodayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveNotToday();
                // The date is saved before closing, so it is stored whether the popup merely
                // closes or the whole task finishes.
                if(apiUrl.contains("/API6.0/app_finish_popup.php")) finishAllActivities();
                else closePopup();
            }
        });

        final Button closeButton = findViewById(ViewResources.btn_popup_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(apiUrl.contains("/API6.0/app_finish_popup.php")) finishAllActivities();
                else closePopup();
            }
        });

        if(apiUrl.contains("/API6.0/app_finish_popup.php")){
            closeButton.setText( getString(StringResources.exit_app) );
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reporting the click needs both the banner id and the API url. With either one
                // empty, the target opens without a report.
                if(str_id.equals("") || apiUrl.equals(""))
                    openTargetAndClose();
                else
                    handleMainAction(str_id);
            }
        });

        gifImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(str_id.equals("") || apiUrl.equals(""))
                    openTargetAndClose();
                else
                    handleMainAction(str_id);
            }
        });

        // The placeholder stays visible until the background download hands its bytes to the GIF
        // view.
        if(imgPath.contains(".gif")){
            gifImageView.setImageResource( DrawableResources.bannerPlaceholder );
            (new ImageDownloadTask()).execute(imgPath);
        }
        else {
            loadBanner(imgPath);
        }
    }

    // 닫기
    private void closePopup(){
        finish();
        overridePendingTransition(AnimResources.popup_close_enter, AnimResources.popup_close_exit);
    }

    private void routeDeepLink(String dstr){
        if(dstr.equals("byapps://shopNews")){
            openWebView(AppConfig.serverUrl + "/API6.0/news_feed.php", true);
            return;
        }

        if(dstr.equals("byapps://shopPush")){
            openWebView(AppConfig.serverUrl + "/API6.0/push_feed.php", true);
            return;
        }

        if(dstr.equals("byapps://showSettings")){
            ((MainActivity) MainActivity.appContext).handleUrl(dstr);
            return;
        }

        if(dstr.equals("byapps://shopCoupon")){
            openWebView(AppConfig.serverUrl + "/API6.0/app_coupon.php", true);
            return;
        }

        if(dstr.startsWith("byapps://window")){
            String url = dstr.replaceFirst("byapps:\\/\\/window\\?", "");
            if(!url.equals("")) openWebView(url, false);
            return;
        }

        if(dstr.startsWith("byapps://safari")){
            String url = dstr.replaceFirst("byapps:\\/\\/safari\\?", "");
            if(!url.equals("")){
                Intent jumpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(jumpIntent);
            }

            return;
        }
    }

    /**
     * The popup closes after routing in every case, including byapps links that route nowhere.
     */
    private void openTargetAndClose(){
        if(openUrl.startsWith("byapps://")){
            routeDeepLink(openUrl);
        }
        else {
            ((MainActivity) MainActivity.appContext).handleUrl(openUrl);
        }

        closePopup();
    }

    // notToday
    private void saveNotToday(){
        // The exit popup's choice is stored under "notToday_rp", separately from ordinary banners.
        String notTodayTag = "notToday";
        if(apiUrl.contains("/API6.0/app_finish_popup.php")) notTodayTag = "notToday_rp";
        PreferenceStore.putString(context, notTodayTag, FunLib.getDateString());
    }

    /**
     * isApi is true only for these four server pages. The title is always empty and the "side"
     * animation is requested.
     */
    private void openWebView(String urlPath, boolean topbar){
        boolean isapi = false;
        if( urlPath.contains("/API6.0/news_feed.php") ||
                urlPath.contains("/API6.0/app_coupon.php") ||
                urlPath.contains("/API6.0/reward_list.php") ||
                urlPath.contains("/API6.0/app_retarget_cart.php") )
            isapi = true;

        Intent httpIntent = new Intent(context, WebviewActivity.class);
        httpIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        httpIntent.putExtra("isApi", isapi);
        httpIntent.putExtra("isTopbar", topbar);
        httpIntent.putExtra("title", "");
        httpIntent.putExtra("url", urlPath);
        httpIntent.putExtra("fromSettings", false);
        httpIntent.putExtra("ani", "side");
        startActivity(httpIntent);
        overridePendingTransition(AnimResources.page_open_enter, AnimResources.page_open_exit);
    }

    /**
     * finishAffinity finishes this activity and the activities below it in the task that share its
     * affinity.
     */
    private void finishAllActivities(){
        finishAffinity();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void handleMainAction(final String str_id)
    {
        ((MainActivity) MainActivity.appContext).sendPopClick(str_id, apiUrl);
        openTargetAndClose();
    }

    /**
     * Reads the whole image into memory in 1024-byte chunks, then passes the bytes to the GIF view
     * and starts its animation. Every exception is swallowed, so a failed download leaves the
     * placeholder in place.
     */
    private class ImageDownloadTask extends AsyncTask<String, Integer, Void> {

        // 메인 Thread 가 아닌 다른 Thread 로 작업을 실행한다.
        @Override
        protected Void doInBackground(String... params) {

            String imgurl = params[0];

            try {
                InputStream in = new URL(imgurl).openStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                try {
                    byte[] buf = new byte[1024];
                    int n = 0;
                    while (-1 != (n = in.read(buf)))
                        out.write(buf, 0, n);

                    byte[] response = out.toByteArray();

                    gifImageView.setBytes(response);
                    gifImageView.startAnimation();
                } catch (Exception ex) {}
                finally { out.close(); in.close(); }

            } catch (Exception ex) {}

            return null;
        }
    }

    /**
     * Left empty so the popup closes only through its buttons or a banner tap.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * An exception while setting the URL falls back to the placeholder as the default image and
     * shows an error toast.
     */
    private void loadBanner(String img_url){
        try {
            imageView.setImageUrl(img_url, NetworkManager.getInstance(context).getImageLoader() );
        }
        catch (Exception e){
            imageView.setDefaultImageResId(DrawableResources.bannerPlaceholder);
            Toast.makeText(context, getString(StringResources.image_load_error), Toast.LENGTH_LONG).show();
        }
    }
}
