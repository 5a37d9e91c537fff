package com.app.lsnmall;

import request.FormRequest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.core.content.FileProvider;

import app.util.AppConfig;
import app.util.CustomDialog;
import app.util.FunLib;
import app.util.NetworkManager;
import app.util.PreferenceStore;
import app.util.ResourceIds;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

import network.NetworkResponse;
import network.Response;
import network.VolleyError;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ByappsWebView extends WebView {
    private String logTag = "*>ByappsWebView";
    public boolean pageLoaded = false;
    private Uri pendingUri = null;
    private Activity activity;
    public ValueCallback uploadCallback;
    private ValueCallback fileCallback;
    private ValueCallback fileCallbackLegacy;
    private GeolocationPermissions.Callback geoCallback;
    private PermissionRequest pendingPermissionRequest;
    private File cacheFile = null;
    private File videoFile = null;
    private int badgeCount = 0;
    private int lastScreenHeight = 0;

    private float touchStartX = 0.0F;
    private float touchStartY;
    private float lastScrollY;       // 최초 WebView 하단메뉴 사라질 포지션 y

    private int loadStage = 0;

    public ImageView imageView;
    public WebView contentView;
    public boolean isPopupCreated = false;
    public boolean isBackEnabled = false;
    public boolean isLoading = false;
    private boolean tabMenuEnabled = false;

    private String currentUrl;
    public TabMenu tabMenu;
    private boolean isPaused = false;
    private boolean isRefreshTimeout = false;
    private float bottomInset;

    private RelativeLayout rootLayout;
    private com.android.volley.toolbox.a_2 requestQueue;
    private CustomDialog firstDialog;
    private CustomDialog dialog;

    private String orderResultPath = "order/order_result.html";
    private String orderIdKey = "order_id";

    private String lastIgnoredUrl = "";

    // Holds "up", "down" or "move". While empty, animateTabMenu starts no slide.
    private String bottomMenuState = "";
    private final Handler handler = new Handler();
    private WebView webView = this;

    private void checkAppPoint(String op, String ridx) {
        final String app_uid = PreferenceStore.getString(getContext(), "app_uid", "");
        final String app_token = PreferenceStore.getString(getContext(), "byappsID", "" );
        final String app_type = PreferenceStore.getString(getContext(), "mem_type", "1" );
        final String app_op = op;
        final String app_ridx = ridx;
        final String app_lang = FunLib.getLanguage(getContext());

        final Map<String, String> params = new HashMap<>();
        params.put( "app_id", "YOUR_APP_ID" );
        params.put( "app_uid", app_uid );
        params.put( "app_os", "android" );
        params.put( "app_lang", app_lang );
        params.put( "app_ver", FunLib.getAppVersion( getContext() ) );
        params.put( "mem_id", app_token );
        params.put( "mem_type", app_type );
        params.put( "op", app_op );
        params.put( "ridx", app_ridx );

        FormRequest stringRequest = new FormRequest( 1,
                AppConfig.serverUrl + "/API6.0/check_app_point.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject( response );
                            int value = PreferenceStore.getInt(getContext(), "apppoint", 0);

                            // The stored point only ever rises: with 50 stored, a reply of 30
                            // keeps 50 and a reply of 80 stores 80.
                            if( jObj.has("point") ) {
                                int reward_point = Integer.parseInt(jObj.getString("point"));
                                if (value < reward_point) {
                                    PreferenceStore.putInt(getContext(), "apppoint", Integer.parseInt(jObj.getString("point")));
                                }
                            }
                            // An empty or absent msg shows nothing. msg_pop "1" asks for a dialog,
                            // and any other msg_pop gives a toast.
                            if( jObj.has("msg") && !jObj.getString("msg").equals("") ) {
                                boolean sh2 = false;
                                if( jObj.has("msg_pop") && jObj.getString("msg_pop").equals("1") ) {
                                    sh2 = true;
                                }
                                showMessage( jObj.getString("msg"), sh2 );
                            }
                        } catch( JSONException e ) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        } ) {
            @Override
            protected Response parseNetworkResponse( NetworkResponse response ) {
                // The cookie from each reply is saved and replayed by getHeaders on later
                // requests. While the saved value is empty, no Cookie header is sent.
                String cook = (String) response.headers.get("Set-Cookie");
                FunLib.saveString( ByappsWebView.this.getContext(),"cookie", cook );
                return super.parseNetworkResponse( response );
            }
            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Content-Type","application/x-www-form-urlencoded");
                if(!FunLib.loadString(ByappsWebView.this.getContext(),"cookie").equals("")) {
                    params.put("Cookie", FunLib.loadString(ByappsWebView.this.getContext(), "cookie"));
                }
                return params;
            }
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put( "app_id", "YOUR_APP_ID" );
                params.put( "app_uid", app_uid );
                params.put( "app_os", "android" );
                params.put( "app_lang", app_lang );
                params.put( "app_ver", FunLib.getAppVersion( ByappsWebView.this.getContext() ) );
                params.put( "mem_id", app_token );
                params.put( "mem_type", app_type );
                params.put( "op", app_op );
                params.put( "ridx", app_ridx );
                params.put("byapps_core_ver", "6.0.22");
                return params;
            }
        };
        NetworkManager.getInstance( getContext() ).getRequestQueue().add( stringRequest );
    }


    // Asks the user to sign in. Yes redirects to login with "reload", No only clears
    // isBackEnabled, and both close the dialog.
    private void registerByapps() {
        firstDialog = new CustomDialog(
                getContext(),
                getContext().getString(ResourceIds.appName),
                String.format(getContext().getString(ResourceIds.confirmMessage), getContext().getString(ResourceIds.appName)),
                Gravity.CENTER,
                getContext().getString(android.R.string.yes),
                getContext().getString(android.R.string.no),
                new View.OnClickListener() {
                    @Override
                    public void onClick (View v){
                        // yes 클릭 시
                        callRedirectToLogin( "reload" );
                        firstDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick (View v){
                        // no 클릭 시
                        isBackEnabled = false;
                        firstDialog.dismiss();
                    }
                }
        );
        firstDialog.show();
    }

    private void openFileChooser(boolean camera) {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getContext().getString(ResourceIds.appName));
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // The millisecond timestamp gives each capture its own file name.
        cacheFile = new File( storageDir, "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        Uri file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packname = getContext().getApplicationContext().getPackageName();
            file = FileProvider.getUriForFile(getContext(), packname + ".fileprovider", cacheFile);
        } else {
            file = Uri.fromFile(cacheFile);
        }
        // Kept in fields so the capture target is still known when the chooser result comes back
        // with request code 2.
        pendingUri = file;
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);

        videoFile = new File( storageDir,"MOV_" + String.valueOf(System.currentTimeMillis()) + ".mp4");
        Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intentVideo.putExtra(MediaStore.EXTRA_OUTPUT, videoFile);

        Intent intentGallery = new Intent(Intent.ACTION_PICK);
        // Multiple selection in the gallery is allowed only when camera is true.
        if( camera ) {
            intentGallery.putExtra( Intent.EXTRA_ALLOW_MULTIPLE, true );
        }
        intentGallery.setType(MediaStore.Images.Media.CONTENT_TYPE);
        intentGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent chooserIntent = Intent.createChooser(intentGallery, getContext().getString(ResourceIds.chooserTitle));
        // Photo and video capture are offered as extra choices beside the gallery picker.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{intentCamera,intentVideo});
        ((Activity)getContext()).startActivityForResult(chooserIntent, 2);
    }


    private void animateTabMenu() {
        if(tabMenuEnabled) {
            // Refreshed on every call, even when no slide starts. It is bottomInset for "up",
            // otherwise bottomInset plus lastScrollY (inset 20 and scroll 100 give 120).
            touchStartY = bottomMenuState.equals( "up" ) ? bottomInset : bottomInset + lastScrollY;

            boolean shouldAnimate = false;
            float fromY = 0f;
            float toY = 0f;
            // Captured here because the listener overwrites bottomMenuState with "move" at start,
            // and the end handler still needs the direction that finished.
            final String slideDir = bottomMenuState;

            // isPaused is true while the menu is hidden. "up" only slides in a hidden menu and
            // "down" only slides out a shown one, so repeating the same state does nothing.
            if (bottomMenuState.equals( "up" ) && isPaused) {
                fromY = bottomInset;
                toY = 0f;
                tabMenu.setTranslationY(toY);
                shouldAnimate = true;
            } else if (bottomMenuState.equals( "down" ) && !isPaused) {
                fromY = 0f;
                toY = lastScrollY;
                shouldAnimate = true;
            }

            if (shouldAnimate) {
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, fromY,
                        Animation.ABSOLUTE, toY
                );

                // "down" 애니메이션은 더 빠르게 실행되도록 duration 조정
                animation.setDuration(bottomMenuState.equals( "up" ) ? 500 : 300);

                // isPaused and visibility change as the slide starts. A "down" menu only becomes
                // GONE once the slide ends.
                if(bottomMenuState.equals( "up" )){
                    isPaused = false;
                    if(tabMenuEnabled) {
                        tabMenu.setVisibility(View.VISIBLE);
                    }
                }else if(bottomMenuState.equals( "down" )){
                    isPaused = true;
                    onTabMenuHidden();
                }

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // While the slide runs the state is "move", so neither branch above
                        // matches and repeated calls start no second animation. onAnimationEnd
                        // then restores slideDir.
                        bottomMenuState = "move";
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bottomMenuState = slideDir;
                        if( bottomMenuState.equals("up") ) {
                            adjustHeightFromBridge();
                            tabMenu.getY();
                            tabMenu.clearAnimation();
                            tabMenu.requestLayout();
                        }else if( bottomMenuState.equals("down") ) {
                            tabMenu.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });

                tabMenu.startAnimation(animation);
            }
        }else{
            if (tabMenu != null) {
                tabMenu.setVisibility(View.GONE);
            }
        }
    }


    private void updateBadge(String unread, String target) {
        Pattern intPattern = Pattern.compile("[0-9]+");
        Log.d( logTag , "key:" + unread + "/field:" + target);
        // A plain digit string sets the count outright. "add" and "down" step it by one, and
        // "down" is floored at 0, so a stored 0 stays 0. Any other value leaves the count as is,
        // but the main activity is still refreshed.
        if( unread.equals("") == false && intPattern.matcher(unread).matches() ) {
            // Each target keeps its own count under "badge_" plus the target name.
            PreferenceStore.putInt(getContext(), "badge_" + target, Integer.parseInt(unread));
        }else{
            if( unread.equals( "add" ) ) {
                int value = PreferenceStore.getInt(getContext(), "badge_" + target, 0) + 1;
                PreferenceStore.putInt(getContext(), "badge_" + target, value);
            }else if( unread.equals( "down" ) ) {
                int value = PreferenceStore.getInt(getContext(), "badge_" + target, 0) - 1;
                if (value < 0) {
                    value = 0;
                }
                PreferenceStore.putInt(getContext(), "badge_" + target, value);
            }
        }
        refreshMainActivity( false );
    }


    private void showMessage(String msg, boolean first) {
        // A popup opens only if no dialog is on screen. A second popup message arriving while one
        // shows falls back to a toast.
        if( first && (dialog == null || dialog != null && !dialog.isShowing()) ) {
            dialog = new CustomDialog(
                    getContext(),
                    getContext().getString(ResourceIds.appName),
                    msg,
                    "",
                    Gravity.CENTER,
                    getContext().getString(android.R.string.yes),
                    new View.OnClickListener() {
                        @Override
                        public void onClick (View v){
                            // yes 클릭 시
                            dialog.dismiss();
                        }
                    }
            );
            dialog.show();
        }else{
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

}
