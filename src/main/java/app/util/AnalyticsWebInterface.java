/*
 * Sends analytics calls from page script to Firebase: each bridge method looks up the
 * AnalyticsConnector through FirebaseApp and forwards the event or user property under the origin
 * "app". Event parameters arrive as one JSON string, and bundleFromJson turns them into a Bundle
 * before logging. The only state is the Context, which every call uses to reach FirebaseApp.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 웹 페이지의 window.AnalyticsWebInterface.logEvent / setUserProperty 호출을 Firebase 애널리틱스로 넘긴다.
 * 앱에 등록된 AnalyticsConnector(애널리틱스 SDK 가 등록) 로 보내며, 등록된 것이 없으면 보내지 않는다.
 */
public class AnalyticsWebInterface {

    private final Context context;

    public AnalyticsWebInterface(Context context) {
        this.context = context;
    }

    /**
     * The annotation is what lets the web view's script reach this method; a bridge method without
     * it is not callable from the page on current Android versions.
     */
    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        AnalyticsConnector analytics = getAnalytics();
        if (analytics != null) {
            // A null or empty jsonParams still logs the event, with an empty Bundle.
            analytics.logEvent("app", name, bundleFromJson(jsonParams));
        }
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        AnalyticsConnector analytics = getAnalytics();
        if (analytics != null) {
            // The value is passed through unchanged, with no check for null or empty.
            analytics.setUserProperty("app", name, value);
        }
    }

    private AnalyticsConnector getAnalytics() {
        // This runs on every bridge call rather than once; a null app makes both callers skip
        // sending.
        FirebaseApp app = FirebaseApp.initializeApp(context);
        return app == null ? null : app.get(AnalyticsConnector.class);
    }

    private Bundle bundleFromJson(String json) {
        Bundle result = new Bundle();
        if (json == null || json.equals("")) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // org.json gives Integer, Long or Double for numbers, so
                // {"qty":3,"rate":0.5,"ok":true} becomes putInt qty 3, putDouble rate 0.5 and the
                // string "true" for ok.
                Object value = jsonObject.get(key);
                if (value instanceof String) {
                    result.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    result.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    result.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    result.putDouble(key, (Double) value);
                } else {
                    // Booleans, nested objects, arrays and JSONObject.NULL all land here and are
                    // stored as their text.
                    result.putString(key, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            // Bad JSON fails in the constructor before any key is added, so the event is still
            // logged with an empty Bundle.
            e.printStackTrace();
        }
        return result;
    }
}
