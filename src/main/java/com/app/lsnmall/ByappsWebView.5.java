package com.app.lsnmall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppConfig;
import app.util.CustomDialog;
import app.util.DimenResources;
import app.util.FileChooser;
import app.util.FunLib;
import app.util.IntegerResources;
import app.util.NetworkManager;
import util.PrefsStore;
import app.util.ResourceIds;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ByappsWebView extends WebView {
    private SwipeRefreshLayout sr;
    private CustomDialog dialog;
    public TabMenu tabMenu;
    private String homeUrl2;
    private Activity activity;
    public WebView contentView;
    private RelativeLayout bannerContainer;
    private float bottomInset, touchStartX, touchStartY;
    private ValueCallback fileCallback, fileCallbackLegacy;
    private AppHelper appHelper;
    private ImageLoader requestQueue;
    private RelativeLayout loadingLayout;
    private PermissionRequest pendingPermissionRequest; // 웹뷰 카메라 권한 요청
    private RelativeLayout errorLayout;
    private GeolocationPermissions.Callback geoCallback;
    private AppCompatButton actionButton;
    public ValueCallback uploadCallback;
    private String logTag = "*>ByappsWebView";
    public boolean heightLocked = false;
    private String lastUrl = "";
    public String cookie = "";
    private Uri pendingUri = null;
    private File cacheFile = null, videoFile = null;
    private String currentUrl = "";
    private int badgeCount = 0, lastScreenHeight = 0;
    private float lastScrollY = 0;
    private int loadStage = 0;
    private boolean isPopupClosing = false;
    public boolean isLoading = false;
    public String homeUrl = "";
    private boolean tabMenuEnabled = false;
    private String pendingScript = "";
    private String orderResultPage = "order/order_result.html";
    private String pendingData = "";
    private final Handler handler = new Handler();
    private WebView webView = this;
    private Context appContext;

    // Takes a URL-encoded JSON string with the optional keys typ, ico, id, bgc, txt, img and url.
    // If decoding or parsing fails, the keys read before the failure are kept and the rest stay at
    // their defaults ("pop", "alert" and empty strings).
    private void showPopup(String jsonStr) {
        String messageType = "pop", iconType = "alert", code = "", bgColor = "", title = "", imgPath = "", fullUrl = "";
        try {
            String json = URLDecoder.decode(jsonStr, "utf-8");
            JSONObject object = new JSONObject(json);

            if (object.has("typ")) {
                messageType = object.getString("typ");
            }
            if (object.has("ico")) {
                iconType = object.getString("ico");
            }
            if (object.has("id")) {
                code = object.getString("id");
            }
            if (object.has("bgc")) {
                bgColor = object.getString("bgc");
            }
            if (object.has("txt")) {
                title = object.getString("txt");
            }
            if (object.has("img")) {
                imgPath = object.getString("img");
            }
            if (object.has("url")) {
                fullUrl = object.getString("url");
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final RelativeLayout popupLayout = new RelativeLayout(getContext());

        // A banner with an id first removes any banner with the same id, so showing it again
        // replaces the old one. The tag "ban" + id is what it is found by later.
        if (!code.equals("") && messageType.equals("banner")) {
            removeBanner(code);
            popupLayout.setTag("ban" + code);
        }

        // Only "pop" popups scale in and are removed when the animation ends. Every other type
        // slides vertically and stays until it is closed.
        final boolean dimBackground = messageType.equals("pop");
        final boolean cartPopup = iconType.equals("cart");

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (messageType.equals("pop")) {
            // A cart or like popup only gets content when its custom preference is "on". Otherwise
            // an empty layout is added and animated.
            if (iconType.equals("cart") && PrefsStore.getString(getContext(), "pop_cart_custom", "off").equals("on")) {
                String cartBackground = PrefsStore.getString(getContext(), "cart_bg", "#dd0000");

                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                popupLayout.setGravity(Gravity.CENTER);
                popupLayout.setLayoutParams(layoutParams);
                popupLayout.getLayoutParams().width = popupLayout.getLayoutParams().height = FunLib.dpToPx(getContext(), 100);
                popupLayout.setBackgroundResource(DimenResources.popupBackground);
                // An unparsable colour string is ignored, so the resource background keeps its own
                // colour.
                if (!cartBackground.equals("")) {
                    try {
                        GradientDrawable drawable = (GradientDrawable) popupLayout.getBackground();
                        drawable.setColor(Color.parseColor(cartBackground));
                    } catch (Exception ignored) {
                    }
                }

                View view = null;
                if (PrefsStore.getString(getContext(), "cart_img", "default").equals("default") || PrefsStore.getString(getContext(), "cart_img", "default").equals("")) {
                    // The suffix follows the background: "_w" for a light colour, "_b" otherwise.
                    // If no drawable has that name, getIdentifier returns 0 and the view is left
                    // without a background.
                    int cartResId = getContext().getResources().getIdentifier("pop_" + iconType + (FunLib.isLightColor(cartBackground) ? "_w" : "_b"), "drawable", getContext().getPackageName());
                    view = new ImageView(getContext());

                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    view.setLayoutParams(layoutParams);
                    view.getLayoutParams().width = view.getLayoutParams().height = FunLib.dpToPx(getContext(), 48);
                    view.setBackgroundResource(cartResId);
                } else {
                    // Any value other than "default" or empty selects a remote icon named from the
                    // stored value and the same light/dark suffix.
                    String imgUrl = "https://cdn.builder.example/cart_icon/shop/cart_" + PrefsStore.getString(getContext(), "cart_img", "default") + (FunLib.isLightColor(cartBackground) ? "_w" : "_b") + ".png";

                    view = new NetworkImageView(getContext());

                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    view.setLayoutParams(layoutParams);
                    view.getLayoutParams().width = view.getLayoutParams().height = FunLib.dpToPx(getContext(), 48);
                    requestQueue = NetworkManager.getInstance(getContext()).getImageLoader();
                    ((NetworkImageView) view).setImageUrl(imgUrl, requestQueue);
                }

                popupLayout.addView(view);
            } else if (iconType.equals("like") && PrefsStore.getString(getContext(), "pop_wish_custom", "off").equals("on")) {
                String likeBackground = PrefsStore.getString(getContext(), "wish_bg", "#dd0000");

                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                popupLayout.setGravity(Gravity.CENTER);
                popupLayout.setLayoutParams(layoutParams);
                popupLayout.getLayoutParams().width = popupLayout.getLayoutParams().height = FunLib.dpToPx(getContext(), 100);
                popupLayout.setBackgroundResource(DimenResources.popupBackground);
                if (!likeBackground.equals("")) {
                    try {
                        GradientDrawable drawable = (GradientDrawable) popupLayout.getBackground();
                        drawable.setColor(Color.parseColor(likeBackground));
                    } catch (Exception ignored) {
                    }
                }

                View view = null;
                if (PrefsStore.getString(getContext(), "wish_img", "default").equals("default") || PrefsStore.getString(getContext(), "wish_img", "default").equals("")) {
                    // Same rule as the cart icon, but the drawable name is fixed to "pop_wish"
                    // instead of using iconType.
                    int cartResId = getContext().getResources().getIdentifier("pop_wish" + (FunLib.isLightColor(likeBackground) ? "_w" : "_b"), "drawable", getContext().getPackageName());
                    view = new ImageView(getContext());

                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    view.setLayoutParams(layoutParams);
                    view.getLayoutParams().width = view.getLayoutParams().height = FunLib.dpToPx(getContext(), 48);
                    view.setBackgroundResource(cartResId);
                } else {
                    String imgUrl = "https://cdn.builder.example/wish_icon/shop/wish_" + PrefsStore.getString(getContext(), "wish_img", "default") + (FunLib.isLightColor(likeBackground) ? "_w" : "_b") + ".png";

                    view = new NetworkImageView(getContext());

                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    view.setLayoutParams(layoutParams);
                    view.getLayoutParams().width = view.getLayoutParams().height = FunLib.dpToPx(getContext(), 48);
                    requestQueue = NetworkManager.getInstance(getContext()).getImageLoader();
                    ((NetworkImageView) view).setImageUrl(imgUrl, requestQueue);
                }

                popupLayout.addView(view);
            }
        } else if (messageType.equals("banner")) {
            // MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so these rules are
            // switched on.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Sizes are in dp and become pixels through dpToPx. The banner is 216 x 105 dp and
            // sits 65 dp above the bottom.
            layoutParams.setMargins(0, 0, 0, FunLib.dpToPx(getContext(), 65));
            popupLayout.setLayoutParams(layoutParams);
            popupLayout.getLayoutParams().width = FunLib.dpToPx(getContext(), 216);
            popupLayout.getLayoutParams().height = FunLib.dpToPx(getContext(), 105);
            popupLayout.setBackgroundResource(DimenResources.bannerBackground);
            popupLayout.setClickable(true);
            if (!bgColor.equals("")) {
                try {
                    GradientDrawable drawable = (GradientDrawable) popupLayout.getBackground();
                    drawable.setColor(Color.parseColor(bgColor));
                } catch (Exception ignored) {
                }
            }

            View view = null;
            // An image takes precedence over text. If both img and txt are empty, the banner shows
            // only its close button.
            if (!imgPath.equals("")) {
                view = new NetworkImageView(getContext());
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
                view.getLayoutParams().width = FunLib.dpToPx(getContext(), 216);
                view.getLayoutParams().height = FunLib.dpToPx(getContext(), 105);
                popupLayout.addView(view);
                ImageLoader imageLoader = NetworkManager.getInstance(getContext()).getImageLoader();
                ImageLoader.ImageListener listener = ImageLoader.getImageListener((NetworkImageView) view, DimenResources.bannerPlaceholder, DimenResources.bannerError);
                imageLoader.get(imgPath, listener);
                ((NetworkImageView) view).setImageUrl(imgPath, imageLoader);

                // The click target is only wired when a URL was given. A click loads that URL and
                // removes this banner.
                if (!fullUrl.equals("")) {
                    String url = fullUrl;
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callLoadUrl(ByappsWebView.this, url, "");
                            getWebContainer(ByappsWebView.this).removeView(popupLayout);
                        }
                    });
                }
            } else if (!title.equals("")) {
                String decodedTitle = title;
                try {
                    // The title is decoded a second time, after the whole JSON string was decoded
                    // once. If that fails, the once-decoded text is used.
                    decodedTitle = URLDecoder.decode(title, "utf-8");
                } catch (UnsupportedEncodingException ignored) {
                }

                view = new TextView(getContext());
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                ((TextView) view).setGravity(Gravity.CENTER);
                view.getLayoutParams().width = FunLib.dpToPx(getContext(), 216);
                view.getLayoutParams().height = FunLib.dpToPx(getContext(), 105);
                ((TextView) view).setLineSpacing(-20, 1);

                popupLayout.addView(view);
                ((TextView) view).setTextColor(FunLib.getColorCompat(getContext(), IntegerResources.bannerText));
                ((TextView) view).setText(Html.fromHtml(decodedTitle));

                if (!fullUrl.equals("")) {
                    String url = fullUrl;
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callLoadUrl(ByappsWebView.this, url, "");
                            getWebContainer(ByappsWebView.this).removeView(popupLayout);
                        }
                    });
                }
            }

            ImageButton btn = new ImageButton(getContext());
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.LayoutParams.MATCH_PARENT);
            btn.setLayoutParams(layoutParams);
            btn.getLayoutParams().width = btn.getLayoutParams().height = FunLib.dpToPx(getContext(), 18);
            btn.setBackgroundResource(DimenResources.bannerClose);

            popupLayout.addView(btn);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWebContainer(ByappsWebView.this).removeView(popupLayout);
                }
            });
        }

        bannerContainer.addView(popupLayout);

        final AnimatorSet set = new AnimatorSet();
        ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1, 0.8F);
        // For "pop" the value is used as a scale and bounces from 0.1 to 1. For a banner it is a
        // vertical translation in pixels, from 400 down to 1, so the banner bounces up into place.
        final ValueAnimator bounceAnimator = ValueAnimator.ofFloat(messageType.equals("banner") ? 400.0f : 0.1f, 1);
        bounceAnimator.setDuration(500);
        bounceAnimator.setInterpolator(new BounceInterpolator());

        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float flotatValue = (Float) valueAnimator.getAnimatedValue();

                if (dimBackground) {
                    popupLayout.setScaleY(flotatValue);
                    popupLayout.setScaleX(flotatValue);
                } else {
                    popupLayout.setTranslationY(flotatValue);
                }
            }
        });

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (dimBackground) {
                    // 팝업 인 경우에만.. 이벤트 제거.
                    getWebContainer(ByappsWebView.this).removeView(popupLayout);
                }
                // After a cart popup finishes, the page is told that an item was added to the
                // cart.
                if (cartPopup) {
                    callPageScript(ByappsWebView.this, "add", "cart");
                }
            }
        });
        set.play(bounceAnimator);
        // The shrink animator has no update listener, so it changes nothing on screen. It only
        // delays the end callback until after the bounce plus its own default duration.
        set.play(shrinkAnimator).after(bounceAnimator);
        set.start();
    }

    // Logged in means every "|"-separated fragment of the stored login cookie occurs in the
    // current cookie string. For example, with "a=1|b=2", both "a=1" and "b=2" must be present. An
    // empty stored value or an empty cookie always yields false.
    public boolean isLoggedIn() {
        String shopLoginCookie = PrefsStore.getString(getContext(), "shop_login_cookie", "");
        if (shopLoginCookie.equals("")) shopLoginCookie = "";
        String cookie = getCookie();
        if (cookie != null && !cookie.equals("")) {
            if (!shopLoginCookie.equals("")) {
                String[] cookieStrings = shopLoginCookie.split(Pattern.quote("|"));

                int equalsCount = 0;
                for (int i = 0; i < cookieStrings.length; i++) {
                    if (cookie.contains(cookieStrings[i])) {
                        equalsCount++;
                    }
                }
                if (equalsCount == cookieStrings.length) {
                    return true;
                }
            }
        }
        return false;
    }

    public void refreshMainActivity(boolean isLoggedIn) {
        ((MainActivity) MainActivity.appContext).refreshTabBadges();
    }

    // A null argument means the app cache directory. Only files are deleted; directories are
    // walked but left in place. If listFiles returns null (not a directory), the exception is
    // swallowed and nothing is deleted.
    public void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory == null) fileOrDirectory = getContext().getCacheDir();
        if (fileOrDirectory == null) return;

        File[] files = fileOrDirectory.listFiles();
        try {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursively(files[i]);
                } else {
                    files[i].delete();
                }
            }
        } catch (Exception ignore) {
        }
    }

    protected void reloadPage() {
        closePopup("");
    }

    // Any NameNotFoundException yields false. Package visibility rules on newer Android versions
    // can also make an installed package look absent.
    public boolean isPackageInstalled(String packageName) {
        try {
            getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void loadPage(String url) {
        loadPageWithReferer(url, null);
    }

    // A null referer sends no extra headers. An empty referer falls back to AppConfig.serverUrl.
    public void loadPageWithReferer(String url, String referer) {
        Log.d(logTag, "loadFromBuilder:" + url);

        Map<String, String> extraHeaders = new HashMap<>();
        if (referer != null) {
            if (referer.equals("")) referer = AppConfig.serverUrl;

            if (referer.startsWith("https:")) {
                referer = referer.replaceFirst("https:", "");
            } else {
                referer = referer.replaceFirst("http:", "");
            }
            // This also overwrites the homeUrl field as a side effect.
            homeUrl = FunLib.getHomeUrl(getContext());
            String pageUrl = homeUrl;
            if (pageUrl.equals("")) pageUrl = webView.getUrl();

            referer = (pageUrl.startsWith("https:") ? "https:" : "http:") + referer;
            extraHeaders.put("Referer", referer);
        }

        // An empty URL loads the home URL.
        if (url.equals("")) {
            url = FunLib.getHomeUrl(appContext);
        }
        if (extraHeaders.size() > 0) {
            webView.loadUrl(url, extraHeaders);
        } else {
            webView.loadUrl(url);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(logTag, "requestCode:" + requestCode + "/resultCode:" + resultCode);
        // Codes 2001 and 2002 only act when the "message" channel is now enabled. Then they store
        // pushEnable, report state "1" and close the dialog or the loading and error layers. If
        // the channel is still disabled, nothing changes.
        if (requestCode == 2001) { // 푸시 설정 체크 다이얼로그
            if (FunLib.areChannelNotificationsEnabled(getContext(), "message")) {
                PrefsStore.putBoolean(getContext(), "pushEnable", true);
                ((MainActivity) MainActivity.appContext).sendPushState("", "1");

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } else if (requestCode == 2002) { // 푸시 설정 체크 다이얼로그
            if (FunLib.areChannelNotificationsEnabled(getContext(), "message")) {
                PrefsStore.putBoolean(getContext(), "pushEnable", true);
                ((MainActivity) MainActivity.appContext).sendPushState("", "1");

                if (loadingLayout != null && errorLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 1) {
            // Code 1 returns a single Uri, or null when cancelled or empty, then clears the
            // callback so it is answered only once.
            if (fileCallback == null) return;

            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        } else if (requestCode == 10002) {
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            FileChooser.getInstance(activity, webView).onFileSelected(result);
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (fileCallbackLegacy == null) return;

                if (intent == null) intent = new Intent();
                // When the picker returns no data (a camera capture), the Uri prepared before
                // launching is used instead.
                if (intent.getData() == null) intent.setData(pendingUri);
                // Clip data carries a multiple selection and is passed as the whole array.
                if (intent.getClipData() != null) {
                    int count = intent.getClipData().getItemCount();
                    Uri[] uris = new Uri[count];

                    for (int i = 0; i < count; i++) {
                        uris[i] = intent.getClipData().getItemAt(i).getUri();
                    }
                    fileCallbackLegacy.onReceiveValue(uris);
                } else if (intent.getData() != null) {
                    fileCallbackLegacy.onReceiveValue(new Uri[]{intent.getData()});
                }

                fileCallbackLegacy = null;

                // A capture file that exists with length 0 was never written, so it is removed.
                // Files with content are kept.
                if (cacheFile != null) {
                    if (cacheFile.exists() && cacheFile.length() == 0) {
                        cacheFile.delete();
                    }
                }

                if (videoFile != null) {
                    if (videoFile.exists() && videoFile.length() == 0) {
                        videoFile.delete();
                    }
                }
            } else {
                if (cacheFile != null) {
                    if (cacheFile.exists() && cacheFile.length() == 0) {
                        cacheFile.delete();
                    }
                }

                if (videoFile != null) {
                    if (videoFile.exists() && videoFile.length() == 0) {
                        videoFile.delete();
                    }
                }

                // On cancel both pending callbacks receive null and are cleared. A WebView file
                // chooser that is never answered will not open again.
                if (fileCallbackLegacy != null) {
                    fileCallbackLegacy.onReceiveValue(null);
                    fileCallbackLegacy = null;
                }
                if (this.uploadCallback != null) {
                    this.uploadCallback.onReceiveValue(null);
                    this.uploadCallback = null;
                }
            }
        } else if (requestCode == 1001) {
            showPushDialog();
        }
    }

    public void handlePermissionResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Unlisted codes return without touching the camera request below. Code 1003 goes
            // straight to it.
            case 111: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFileChooser(true);
                } else {
                    Toast.makeText(getContext(), getContext().getString(ResourceIds.permissionDenied), Toast.LENGTH_SHORT).show();
                }
            }
            case 1002: {
                if (geoCallback != null) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        geoCallback.invoke(currentUrl, true, true);
                    } else {
                        geoCallback.invoke(currentUrl, false, true);
                    }
                }
            }
            case 1012: {
                // Code 1012 needs two results and grants location if either of the two permissions
                // was granted. The origin passed is currentUrl.
                if (geoCallback != null && grantResults.length > 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        geoCallback.invoke(currentUrl, true, true);
                    } else {
                        geoCallback.invoke(currentUrl, false, true);
                    }
                }
            }
            case 1003:
                break;
            default:
                return;
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(logTag, "onRequestPermissionsResult: request camera permission grant");
            pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
        } else {
            Toast.makeText(appContext, "카메라 권한 신청 실패", Toast.LENGTH_SHORT).show();
        }
    }

    // evaluateJavascript must run on the UI thread, so the call is posted there. getContext() must
    // be an Activity or the cast fails.
    public void runScript(String script) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getMainWebView(ByappsWebView.this).evaluateJavascript(script, null);
            }
        });
    }

    // 여기서 하단 메뉴를 세팅해 준다.
    public void setupTabMenu() {
        // When the tab menu is disabled, it is only hidden and none of the height bookkeeping
        // runs.
        if (tabMenuEnabled) {
            int storedHeight = 0;
            // WH and WW hold the last stored visible height and width, in pixels.
            int scWeight = PrefsStore.getInt(getContext(), "WH", 0);
            int scWidth = PrefsStore.getInt(getContext(), "WW", 0);
            Rect r = new Rect();
            View view = getRootView();
            view.getWindowVisibleDisplayFrame(r);
            int newSizes = r.bottom;

            if (newSizes > 0) {
                int newWidth = r.width();

                // When heightLocked is set, the current visible bottom is used as is and nothing
                // is stored.
                if (!heightLocked) {
                    // keep the saved height when the visible frame is much smaller at the same width
                    if (scWeight > (newSizes + 200) && scWidth == newWidth) {
                        storedHeight = scWeight;
                    } else {
                        scWeight = newSizes;
                    }

                    // The values are written only when the new height was adopted, so a
                    // temporarily smaller frame never replaces the stored height.
                    if (storedHeight == 0) {
                        PrefsStore.putInt(getContext(), "WH", scWeight);
                        PrefsStore.putInt(getContext(), "WW", newWidth);
                    }
                    newSizes = scWeight;
                }
                // Both fields get the same value. For example, a height of 2000, touchStartY of
                // 150 and r.top of 60 give 1790.
                bottomInset = touchStartX = newSizes - (touchStartY + r.top);

                // Runs 100 ms later on the looper of the calling thread. If the slide direction is
                // "down", it is switched back to "up" and the state is refreshed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustHeightFromBridge(ByappsWebView.this);
                        tabMenu.requestLayout();

                        if (getSlideDirection(ByappsWebView.this).equals("down")) {
                            setRedirectUrl(ByappsWebView.this, "up");
                            refreshState(ByappsWebView.this);
                        }
                    }
                }, 100);
            }

            // The style and click handler are applied whether or not the visible frame had a
            // height.
            tabMenu.setStyle(pendingScript);
            tabMenu.setOnItemClickListener(new TabMenu.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int tag, final String name, final String url) {
                    handleAction(ByappsWebView.this, name, url, tag);
                }
            });
            ((MainActivity) MainActivity.appContext).refreshTabBadges();
        } else {
            tabMenu.setVisibility(GONE);
        }
    }
}
