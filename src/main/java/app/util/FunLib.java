package app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.webkit.ValueCallback;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.lsnmall.ByappsApplication;
import com.app.lsnmall.MainActivity;
import com.app.lsnmall.PushPopupActivity;
import com.app.lsnmall.RetargetPush;
import com.app.lsnmall.ShowMSGActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 앱 공용 함수 모음 (이전 이름 AppUtils).
 */
public abstract class FunLib {
    private static String tag = "*>FunLib";

    // 기본 홈 URL (pref "homeurl"이 비어 있을 때 사용)
    private static final String homeUrl = "https://m.shop.example";

    /** MainActivity.onCreate에서 만드는 리타겟 목록 */
    public static RetargetPush retargetPush;

    /** 웹뷰/라이브/설정 화면 목록: registerActivity로 등록, finishAll로 모두 닫기 */
    public static ActivityRegistry activityRegistry = new ActivityRegistry();

    /** 마지막으로 누른 일반 푸시의 msg_idx (없으면 "") */
    public static String msgIdxBasic = "";

    private static int lastId = 0;

    // ---- 쿠키 / 설정값 ----

    /**
     * Stored cookie string ("a=1; b=2") for key, or "" once its expiry has passed (then it is removed).
     */
    public static String getPrefAndClearExpired(Context ctx, String key) {
        long expires = PreferenceStore.getLong(ctx, key + "_expires", 0L);
        if (expires > 0 && expires < System.currentTimeMillis()) {
            PreferenceStore.remove(ctx, key);
            PreferenceStore.remove(ctx, key + "_expires");
            return "";
        }
        return PreferenceStore.getString(ctx, key, "");
    }

    /**
     * Merges one Set-Cookie header into the stored cookies by name. A null header keeps what is
     * stored. The stored set expires with the last cookie that carried Max-Age or Expires.
     */
    public static void saveCookie(Context ctx, String key, String setCookie) {
        if (setCookie == null || setCookie.trim().equals("")) return;
        String[] parts = setCookie.trim().split(";\\s*");
        int eq = parts[0].indexOf('=');
        if (eq <= 0) return;
        String name = parts[0].substring(0, eq).trim();

        long now = System.currentTimeMillis();
        long expires = 0;
        for (int i = 1; i < parts.length; i++) {
            String attr = parts[i].toLowerCase(Locale.US);
            try {
                if (attr.startsWith("max-age=")) {
                    expires = now + Long.parseLong(attr.substring(8).trim()) * 1000L;
                    break;
                } else if (attr.startsWith("expires=")) {
                    expires = cookieDateFormat().parse(parts[i].substring(8).trim().replace('-', ' ')).getTime();
                }
            } catch (Exception e) {
                Log.d(tag, "cookie attr:" + parts[i]);
            }
        }

        LinkedHashMap<String, String> jar = new LinkedHashMap<>();
        for (String cookie : getPrefAndClearExpired(ctx, key).split(";\\s*")) {
            int cookieEq = cookie.indexOf('=');
            if (cookieEq > 0) jar.put(cookie.substring(0, cookieEq).trim(), cookie.trim());
        }
        if (expires != 0 && expires <= now) jar.remove(name);      // 삭제 요청
        else jar.put(name, parts[0]);

        PreferenceStore.putString(ctx, key, TextUtils.join("; ", jar.values()));
        if (expires > now) PreferenceStore.putLong(ctx, key + "_expires", expires);
        else PreferenceStore.remove(ctx, key + "_expires");
    }

    private static SimpleDateFormat cookieDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /** Cookie "expires=" date, GMT, seconds from now. */
    public static String cookieExpiresDate(int seconds) {
        return cookieDateFormat().format(new Date(System.currentTimeMillis() + seconds * 1000L));
    }

    /** "scheme://host" of url, for CookieManager; "" for null or empty. */
    public static String getCookieDomain(String url) {
        if (url == null || url.equals("")) return "";
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) return url;
        return uri.getScheme() + "://" + uri.getHost();
    }

    public static boolean isAutoLogin(Context ctx) {
        return PreferenceStore.getBoolean(ctx, "auto_login", false);
    }

    public static String getHomeUrl(Context ctx) {
        return homeUrl;
    }

    // ---- 날짜 / 값 ----

    /** Today as "yyyyMMdd". */
    public static String getDateString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Whole days from a getDateString() date to today; 0 when it cannot be read. */
    public static int daysSince(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            long from = format.parse(date).getTime();
            long today = format.parse(getDateString()).getTime();
            return (int) Math.round((today - from) / 86400000.0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True when candidate is later than current. Versions ("1.0.3") and stamps ("2024-05-01 10:00")
     * are compared number by number.
     */
    public static boolean isLaterThan(String current, String candidate) {
        String[] currentParts = current.split("\\D+");
        String[] candidateParts = candidate.split("\\D+");
        for (int i = 0; i < Math.max(currentParts.length, candidateParts.length); i++) {
            long currentNum = i < currentParts.length ? parseLongSafe(currentParts[i]) : 0;
            long candidateNum = i < candidateParts.length ? parseLongSafe(candidateParts[i]) : 0;
            if (currentNum != candidateNum) return candidateNum > currentNum;
        }
        return false;
    }

    private static long parseLongSafe(String text) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Integer value of s, 0 for null or bad text. */
    public static int parseIntSafe(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String urlEncode(String s) {
        if (s == null) return "";
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static int dpToPx(Context ctx, float dp) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    public static boolean isTablet(Context ctx) {
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getAppVersion(Context ctx) {
        try {
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context ctx) {
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }

    /** Current language code: ko, en, ja, zh, tw (traditional Chinese), vi ... from "set_lang" or the device. */
    public static String getLanguageCode(Context ctx) {
        Locale locale = Locale.getDefault();
        String setLang = PreferenceStore.getString(ctx, "set_lang", "");
        if (!setLang.equals("")) {
            String[] langParts = setLang.split("_");
            locale = new Locale(langParts[0], langParts.length > 1 ? langParts[1] : "");
        }
        String country = locale.getCountry();
        if (locale.getLanguage().equals("zh") && (country.equals("TW") || country.equals("HK") || country.equals("MO")))
            return "tw";
        return locale.getLanguage();
    }

    /** Stores "set_lang" as "ll_CC" for code and restarts the app in that language. */
    public static void changeLanguage(Context ctx, String code) {
        String setLang;
        switch (code) {
            case "ko": setLang = "ko_KR"; break;
            case "en": setLang = "en_US"; break;
            case "ja": setLang = "ja_JP"; break;
            case "zh": setLang = "zh_CN"; break;
            case "tw": setLang = "zh_TW"; break;
            case "vi": setLang = "vi_VN"; break;
            default: return;
        }
        PreferenceStore.putString(ctx, "set_lang", setLang);
        restartApp();
    }

    /**
     * True when the colour is dark, so content on it is white ("_w" icons, white text, no
     * LIGHT_STATUS_BAR). "", "default" and unreadable values count as white (false).
     */
    public static boolean isLightColor(String color) {
        try {
            int argb = Color.parseColor(color);
            return (Color.red(argb) * 299 + Color.green(argb) * 587 + Color.blue(argb) * 114) / 1000 < 128;
        } catch (Exception e) {
            return false;
        }
    }

    /** "#RRGGBB" or "#AARRGGBB". */
    public static boolean isHexColor(String color) {
        return color != null && color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }

    public static int getColorCompat(Context ctx, int colorRes) {
        return ContextCompat.getColor(ctx, colorRes);
    }

    public static Spanned fromHtmlCompat(String html) {
        if (html == null) html = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }

    /** Value of query parameter name in url, or "". */
    public static String getQueryParam(String url, String name) {
        try {
            String value = Uri.parse(url).getQueryParameter(name);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    // ---- 비밀번호 암복호화 (AES, 키 문자열의 SHA-256 앞 16바이트, IV를 앞에 붙인 Base64) ----

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }

    public static String encrypt(String plain, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String text, String key) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    /** Device uid ("app_uid") encrypted with the app id, for the user agent. */
    public static String getEncryptedUid(Context ctx) {
        try {
            return encrypt(PreferenceStore.getString(ctx, "app_uid", ""), "YOUR_APP_ID");
        } catch (Exception e) {
            return "";
        }
    }

    // ---- 알림 채널 / 알람 / 화면 ----

    /** Creates the "message", "retarget" and "reminder" channels (API 26+), one flag each. */
    public static void createNotificationChannels(Context ctx, boolean message, boolean retarget, boolean reminder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannelGroup(NotificationGroupFactory.createChannelGroup("push", "푸시 알림"));
        String[][] channels = {{"message", "알림 메시지"}, {"retarget", "관심 상품 알림"}, {"reminder", "리마인드 알림"}};
        boolean[] wanted = {message, retarget, reminder};
        for (int i = 0; i < channels.length; i++) {
            if (!wanted[i]) continue;
            NotificationChannel channel = NotificationChannelFactory.createChannel(channels[i][0], channels[i][1], NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup("push");
            nm.createNotificationChannel(channel);
        }
    }

    /** App notifications on and (API 26+) the channel not blocked. */
    public static boolean areChannelNotificationsEnabled(Context ctx, String channelId) {
        if (!NotificationManagerCompat.from(ctx).areNotificationsEnabled()) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = nm.getNotificationChannel(channelId);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    public static boolean canScheduleExactAlarms(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
        return true;
    }

    /** Push etiquette: a time between 21:00 and 08:00 moves to the next 08:00. */
    public static long adjustMorningTime(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour >= 8 && hour < 21) return time;
        if (hour >= 21) cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 8);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static boolean isAutoRotationOn(Context ctx) {
        return Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /** Sensor when system auto-rotate is on, else locked to the last rotation (ByappsApplication.rotation). */
    public static void applyOrientation(Activity activity) {
        if (isAutoRotationOn(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            return;
        }
        int rotation = ((ByappsApplication) activity.getApplication()).rotation;
        if (rotation == Surface.ROTATION_90)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else if (rotation == Surface.ROTATION_270)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        else
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Starts the launcher activity in a new task and ends this process. */
    public static void restartApp() {
        Context ctx = ByappsApplication.getAppContext();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch != null) ctx.startActivity(Intent.makeRestartActivityTask(launch.getComponent()));
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** New id for a notification or a registered activity, from the clock and never repeated in this process. */
    public static synchronized int generateNotificationId() {
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        if (id <= lastId) id = lastId + 1;
        lastId = id;
        return id;
    }

    // ---- 메인 웹뷰 이동 ----

    private static void runOnMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Loads url in MainActivity's main web view. */
    public static void goMainWeb(final String url) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    ((MainActivity) MainActivity.appContext).mainPage.webView.loadPage(url);
                } catch (Exception e) {
                    Log.d(tag, "goMainWeb:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Loads url in the main web view with referer (null: none, "": serverUrl). With showMain the
     * other registered screens close and the pager shows the web page.
     */
    public static void goMainWebWithUrl(final String url, final String referer, final boolean showMain) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    MainActivity main = (MainActivity) MainActivity.appContext;
                    main.mainPage.webView.loadPageWithReferer(url, referer);
                    if (showMain) {
                        activityRegistry.finishAll();
                        if (main.viewPager.getAdapter() != null)
                            main.viewPager.setCurrentItem(main.viewPager.getAdapter().getCount() - 1);
                    }
                } catch (Exception e) {
                    Log.d(tag, "goMainWebWithUrl:" + e.getMessage());
                }
            }
        });
    }

    /**
     * The first page: a deep link (intent data, or its "openurl" parameter) or a push/shortcut
     * "openurl" extra, else url. A tapped push is reported (retarget click or push check);
     * API pages open in WebviewActivity over url. The extras are used once.
     */
    public static void setDeeplink(Intent intent, String url) {
        String openUrl = "";
        String openType = "";
        String pushIdx = "";
        if (intent != null) {
            if (intent.getStringExtra("openurl") != null) openUrl = intent.getStringExtra("openurl");
            if (intent.getStringExtra("openType") != null) openType = intent.getStringExtra("openType");
            if (intent.getStringExtra("pushCheckIdx") != null) pushIdx = intent.getStringExtra("pushCheckIdx");
            Uri data = intent.getData();
            if (openUrl.equals("") && data != null) {
                String param = data.isHierarchical() ? data.getQueryParameter("openurl") : null;
                if (param != null) openUrl = param;
                else if (data.getScheme() != null && data.getScheme().startsWith("http")) openUrl = data.toString();
            }
            intent.removeExtra("openurl");
            intent.removeExtra("openType");
            intent.removeExtra("pushCheckIdx");
            intent.setData(null);
        }
        if (url == null) url = "";

        MainActivity main = (MainActivity) MainActivity.appContext;
        if (openType.contains("retarget")) {
            main.mainPage.sendRetarget(openUrl, "retarget_click", pushIdx);
        } else if (!pushIdx.equals("")) {
            msgIdxBasic = pushIdx;
            main.mainPage.checkPush(pushIdx);
        }

        String target = url;
        if (!openUrl.equals("")) {
            if (openUrl.contains("/API6.0/")) main.openWebview(openUrl);
            else target = openUrl;
        }
        if (!target.equals("")) main.mainPage.webView.loadPage(target);
    }

    // ---- 푸시 알림 ----

    private static String channelFor(String msgType) {
        if (msgType.contains("retarget")) return "retarget";
        if (msgType.contains("_reminder") || msgType.contains("popbanner")) return "reminder";
        return "message";
    }

    /**
     * Posts one notification from an FCM message or from intent extras (title, notice_title, msg,
     * msg_type, popup, image_url, short_cut, text_color, msg_idx) on the channel msg_type names,
     * with image as big picture. A tap opens short_cut through MainActivity (openurl / openType /
     * pushCheckIdx); popup "Y" opens PushPopupActivity and popup "M" ShowMSGActivity instead.
     */
    public static void sendPushNotification(Context context, RemoteMessage message, Intent intent, Bitmap image) {
        String[] keys = {"title", "notice_title", "msg", "msg_type", "popup", "image_url", "short_cut", "text_color", "msg_idx"};
        Map<String, String> data = new HashMap<>();
        for (String key : keys) {
            Object value = null;
            if (message != null) value = message.getData().get(key);
            else if (intent != null && intent.getExtras() != null) value = intent.getExtras().get(key);
            data.put(key, value == null ? "" : String.valueOf(value));
        }

        String title = data.get("notice_title");
        if (title.equals("")) title = data.get("title");
        if (title.equals("")) title = getAppName(context);
        String msg = data.get("msg");
        String popup = data.get("popup");
        int id = generateNotificationId();

        Intent tap;
        if (popup.equals("Y")) {
            tap = new Intent(context, PushPopupActivity.class);
            tap.putExtra("openurl", data.get("short_cut"));
            tap.putExtra("imgurl", data.get("image_url"));
        } else if (popup.equals("M")) {
            tap = new Intent(context, ShowMSGActivity.class);
            tap.putExtra("openUrl", data.get("short_cut"));
            tap.putExtra("imgUrl", data.get("image_url"));
        } else {
            tap = new Intent(context, MainActivity.class);
            tap.putExtra("openurl", data.get("short_cut"));
        }
        tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tap.putExtra("msg", msg);
        tap.putExtra("openType", data.get("msg_type"));
        tap.putExtra("pushCheckIdx", data.get("msg_idx"));
        PendingIntent pi = PendingIntent.getActivity(context, id, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelFor(data.get("msg_type")))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pi);
        if (isHexColor(data.get("text_color"))) builder.setColor(Color.parseColor(data.get("text_color")));
        if (image != null)
            builder.setLargeIcon(image).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(msg));
        else
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));

        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    // ---- 네트워크 / 로그 ----

    /** Form POST through the shared Volley queue. */
    public static void postRequest(String requestTag, Context ctx, String url, final Map<String, String> params,
                                   final ValueCallback<String> onSuccess, final ValueCallback<VolleyError> onError) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (onSuccess != null) onSuccess.onReceiveValue(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (onError != null) onError.onReceiveValue(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setTag(requestTag);
        NetworkManager.getInstance(ctx).getRequestQueue().add(request);
    }

    /** Logs a long text in chunks (logcat cuts lines near 4000 chars). */
    public static void logLongMessage(String text) {
        for (int i = 0; i < text.length(); i += 3000)
            Log.d(tag, text.substring(i, Math.min(text.length(), i + 3000)));
    }

    /**
     * Logs message and, when send is true or debug mode is on, posts it to app_debug.php like the
     * crash report. A null ctx means the application context.
     */
    public static void sendDebugReport(Context ctx, boolean send, final String message) {
        Log.d(tag, "debug:" + message);
        if (!send && !ByappsApplication.debugEnabled) return;
        final Context context = ctx == null ? ByappsApplication.getAppContext() : ctx;
        Map<String, String> params = new HashMap<>();
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", PreferenceStore.getString(context, "app_uid", ""));
        params.put("app_os", "android");
        params.put("crash", message);
        params.put("byapps_core_ver", "6.0.22");
        postRequest(tag, context, AppConfig.serverUrl + "/API6.0/app_debug.php", params, null, null);
    }
}
