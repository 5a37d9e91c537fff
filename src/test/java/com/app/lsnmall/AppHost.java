package com.app.lsnmall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.util.PreferenceStore;

import server.StubServer;

/**
 * Android's part, for the tests and the start run: the launcher starts the manifest's launcher activity, the
 * system starts the activities that the app asks for and lets the main looper, the clock and the network run.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** What happened to the activities, in order: "<app clock ms> <Activity> started|finished". */
    public final List<String> history = new ArrayList<>();

    public AppHost() {
        StubServer.start();
        FirebaseApp.initializeApp(app); // FirebaseInitProvider's job: Robolectric starts no content provider
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // a device has one
    }

    /** What the launcher does: the manifest's MAIN/LAUNCHER activity, with the extras or data of {@code extra}. */
    public Activity launch(Intent extra) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extra != null) {
            intent.putExtras(extra);
            intent.setData(extra.getData());
        }
        return start(intent);
    }

    /** The launcher's start, run until the shop's settings have come (later on a busy machine) and then 8 s more for what follows them. */
    public Activity launchSettled(Intent extra) {
        Activity first = launch(extra);
        long end = System.nanoTime() + 30_000_000_000L;
        while (PreferenceStore.getString(app, "applogData", "").equals("") && System.nanoTime() < end) run(100);
        run(8000);
        return first;
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            history.add(SystemClock.uptimeMillis() + " " + cls.getSimpleName() + " started");
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            stack.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app for {@code millis} of its clock: looper tasks, network replies, started and finished activities. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(next);
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    history.add(SystemClock.uptimeMillis() + " " + stack.get(i).get().getClass().getSimpleName() + " finished");
                    stack.remove(i).pause().stop().destroy();
                }
            }
            try {
                Thread.sleep(20); // lets the network threads answer
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** What the screen shows, bottom to top: each activity with its web view URLs, visible texts and dialogs; the last toast. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        for (ActivityController<? extends Activity> c : stack) {
            Activity a = c.get();
            View root = a.getWindow().getDecorView();
            sb.append("activity: ").append(a.getClass().getSimpleName()).append('\n');
            for (WebView w : webViews(root, new ArrayList<>())) sb.append("  web: ").append(shadowOf(w).getLastLoadedUrl()).append('\n');
            sb.append("  texts: ").append(texts(root)).append('\n');
            for (Dialog d : dialogs(a)) sb.append("  dialog: ").append(texts(d.getWindow().getDecorView())).append('\n');
        }
        if (ShadowToast.getTextOfLatestToast() != null) sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return sb.toString();
    }

    /** The showing dialogs of an activity, in the order shown (those of no activity go with the top one). */
    public List<Dialog> dialogs(Activity a) {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (c == a || (!(c instanceof Activity) && a == top()))) out.add(d);
        }
        return out;
    }

    public static List<WebView> webViews(View v, List<WebView> out) {
        if (v instanceof WebView) out.add((WebView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return t == null || t.length() == 0 ? "" : "[" + t + "] ";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** A picture of the screen as the run leaves it: the activities bottom to top, each with its dialogs over it. */
    public void savePng(File file) throws Exception {
        int w = 720, h = 1280;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (ActivityController<? extends Activity> c : stack) {
            View root = c.get().getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            root.draw(canvas);
            for (Dialog d : dialogs(c.get())) {
                canvas.save();
                View dv = d.getWindow().getDecorView();
                dv.measure(View.MeasureSpec.makeMeasureSpec(w * 5 / 6, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
                canvas.drawARGB(0x80, 0, 0, 0);
                canvas.translate(w / 12f, (h - dv.getMeasuredHeight()) / 2f);
                dv.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
