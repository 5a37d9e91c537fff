/*
 * Drives the app's push handling end to end under Robolectric. Data messages go into the messaging
 * service, and the posted notifications are read back through the shadow NotificationManager.
 * Their saved content intents are replayed as taps on the activity stack that AppHost holds.
 * Server traffic is checked through StubServer's recorded requests, polled with runUntil because
 * replies take real time. Retargeting is driven by having the page add products, leaving or
 * closing the app, and then firing the alarm that the shadow AlarmManager recorded. JUnit builds a
 * fresh AppHost per test, and pushEnable must be set before a message is expected to post.
 */
package com.app.lsnmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.util.CustomDialog;
import app.util.PreferenceStore;
import app.util.ViewResources;
import server.StubServer;

/** Push messages, their notifications and taps, token refresh, retargeting alarms, ClearService, reminders. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * One hour in milliseconds, used to bound alarm trigger times: 24 * HOUR is 86,400,000 ms.
     */
    private static final long HOUR = 3600_000L;
    /**
     * Sent as image_url; the tests only assert that a picture extra ends up on the notification.
     */
    private static final String IMG = "https://cdn.tabicons.example/push/push_1001.png";
    private final AppHost host = new AppHost();
    /**
     * Its shadow records what is posted, so size() counts the active notifications.
     */
    private final NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The shadow lets tests inspect scheduled alarms with peekNextScheduledAlarm and trigger them
     * at once with fireAlarm instead of waiting.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));

    /** FCM's part: a data message handed to the app's messaging service. */
    private void push(String... kv) {
        // Keys and values alternate, so push("a", "1", "b", "2") gives the Bundle {a=1, b=2}. An
        // odd count throws ArrayIndexOutOfBoundsException at kv[i + 1].
        Bundle data = new Bundle();
        for (int i = 0; i < kv.length; i += 2) data.putString(kv[i], kv[i + 1]);
        // A new service instance is set up for every message, so no service state carries from one
        // push to the next.
        Robolectric.setupService(MyFireBaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** Lets the app run until the condition holds (network replies take real time), for at most 30 s. */
    private void runUntil(java.util.function.BooleanSupplier done) {
        // 30_000_000_000 ns is 30 s. The loop ends on the condition or at the deadline without
        // failing, so callers assert afterwards.
        long end = System.nanoTime() + 30_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) host.run(100);
    }

    /** The latest posted notification (the app numbers them in posting order). */
    private Notification lastNotification() {
        // Picks the active notification with the highest id. Optional.get throws
        // NoSuchElementException when none is active, which is why callers first wait for size() >
        // 0.
        return java.util.Arrays.stream(shadowOf(nm).getActiveNotifications())
                .max(java.util.Comparator.comparingInt(StatusBarNotification::getId)).get().getNotification();
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing, so the
        // assertion fails with a readable value.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    /** The user's tap: the notification's (or a button's) intent, started as Android would (MainActivity is singleTask). */
    private Activity tap(Intent intent) {
        // An intent aimed at MainActivity is delivered to the running instance through newIntent
        // rather than starting a second one.
        for (ActivityController<?> c : host.stack) {
            if (c.get() instanceof MainActivity && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                c.newIntent(intent);
                // 2000 ms lets the activity handle the intent, including any request it sends.
                host.run(2000);
                return c.get();
            }
        }
        // Other targets, such as the popup or message screen, are pushed as new activities on the
        // host's stack.
        Activity started = host.start(intent);
        host.run(1000);
        return started;
    }

    /** The launcher's start, until the shop's settings have come; then the user closes what the start shows over the shop. */
    private MainActivity launch() {
        host.launchSettled(null);
        // The cast fails if the static appContext holds anything other than the main activity.
        MainActivity main = (MainActivity) MainActivity.appContext;
        // Up to five screens shown over the shop are finished, 500 ms apart. If one is still on
        // top after five, main is returned anyway.
        for (int i = 0; i < 5 && host.top() != main; i++) {
            host.top().finish();
            host.run(500);
        }
        return main;
    }

    /** The shop page's command, as the page sends it: a byapps:// navigation through the web view's client. */
    private void page(MainActivity main, String command) {
        WebView w = main.mainPage.webView;
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "byapps://" + command);
    }

    /** The request that the stand-in server got at path with key=value, once it has come (null if it never does). */
    private Map<String, String> request(String path, String key, String value) {
        // Waits for a request at path carrying key=value, then returns the parameters of the first
        // such request. It returns null after 30 s without one, and callers that call get on it
        // then throw NullPointerException.
        runUntil(() -> StubServer.requests(path).stream().anyMatch(r -> value.equals(r.params().get(key))));
        return StubServer.requests(path).stream().filter(r -> value.equals(r.params().get(key))).map(StubServer.Request::params).findFirst().orElse(null);
    }

    @Test
    public void dataMessagePostsNotificationWithPictureAndReceipt() {
        String[] msg = {"msg_type", "event", "msg_idx", "2001", "title", "LSN몰", "msg", "겨울 신상품이 입고되었어요.",
                "image_url", IMG, "push_back", "Y", "short_cut", "https://m.shop.example/event/winter.html"};
        // The pushEnable preference is unset here, so the first delivery must post nothing and
        // send no receipt for msg_idx 2001.
        push(msg);
        host.run(1000);
        assertEquals("push off: nothing", 0, shadowOf(nm).size());
        assertTrue(StubServer.requests("push_checker.php").stream().noneMatch(r -> "2001".equals(r.params().get("msg_idx"))));

        // The same message is delivered again, now with push enabled.
        PreferenceStore.putBoolean(host.app, "pushEnable", true);
        push(msg);
        runUntil(() -> shadowOf(nm).size() > 0);
        Notification n = lastNotification();
        assertEquals("message", n.getChannelId());
        assertEquals("LSN몰", text(n, Notification.EXTRA_TITLE));
        assertEquals("겨울 신상품이 입고되었어요.", text(n, Notification.EXTRA_TEXT));
        assertNotNull("picture from the server", n.extras.getParcelable(Notification.EXTRA_PICTURE));
        // The receipt is told apart from a click report by app_op "rvc", and it echoes msg_type.
        Map<String, String> receipt = request("push_checker.php", "msg_idx", "2001");
        assertEquals("rvc", receipt.get("app_op"));
        assertEquals("event", receipt.get("msg_type"));
    }

    @Test
    public void tapOpensTargetInMainWebViewAndReportsClick() {
        MainActivity main = launch();
        PreferenceStore.putBoolean(host.app, "pushEnable", true);
        push("msg_type", "event", "msg_idx", "1001", "msg", "겨울 신상품이 입고되었어요.", "short_cut", "https://m.shop.example/event/winter.html");
        runUntil(() -> shadowOf(nm).size() > 0);
        // The saved intent behind the notification is replayed as a tap, so it reaches the running
        // MainActivity.
        tap(shadowOf(lastNotification().contentIntent).getSavedIntent());
        // The point toast follows the server's reply to the click report, so the test waits for it
        // before checking the web view.
        runUntil(() -> ShadowToast.showedToast("알림 확인 포인트 100점이 적립되었습니다."));
        assertEquals("https://m.shop.example/event/winter.html", shadowOf(main.mainPage.webView).getLastLoadedUrl());
        // The first request recorded for msg_idx 1001 carries no app_op.
        assertNull(request("push_checker.php", "msg_idx", "1001").get("app_op"));
        assertTrue(ShadowToast.showedToast("알림 확인 포인트 100점이 적립되었습니다."));
    }

    @Test
    public void popupMessagesShowFirstAndTheirButtonOpensTarget() {
        MainActivity main = launch();
        PreferenceStore.putBoolean(host.app, "pushEnable", true);
        // popup "Y" makes the tap open PushPopupActivity instead of going straight to the main
        // page.
        push("msg_type", "event", "msg_idx", "3001", "msg", "새해 첫 주문 무료배송!", "popup", "Y", "short_cut", "https://m.shop.example/event/coupon.html");
        runUntil(() -> shadowOf(nm).size() > 0);
        PushPopupActivity popup = (PushPopupActivity) tap(shadowOf(lastNotification().contentIntent).getSavedIntent());
        assertEquals("새해 첫 주문 무료배송!", ((TextView) popup.findViewById(ViewResources.pushMessage)).getText().toString());
        popup.findViewById(ViewResources.positiveButton).performClick();
        // The popup's button only records a started intent; replaying it brings the target URL
        // into the main web view.
        tap(shadowOf(host.app).getNextStartedActivity());
        assertEquals("https://m.shop.example/event/coupon.html", shadowOf(main.mainPage.webView).getLastLoadedUrl());
        assertNotNull(request("push_checker.php", "msg_idx", "3001"));

        // popup "M" routes the tap to ShowMSGActivity, which shows the message in a CustomDialog
        // with the text in brackets.
        push("msg_type", "event", "msg_idx", "3002", "msg", "겨울 신상품이 입고되었어요.", "popup", "M", "short_cut", "https://m.shop.example/event/winter.html");
        // The first notification is still active, so the second one makes the count exceed 1.
        runUntil(() -> shadowOf(nm).size() > 1);
        Activity msgScreen = tap(shadowOf(lastNotification().contentIntent).getSavedIntent());
        assertTrue(msgScreen instanceof ShowMSGActivity);
        // Dialogs shown earlier stay in ShadowDialog's list, so the test filters for the one that
        // is showing, is a CustomDialog and contains the bracketed message.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof CustomDialog
                && AppHost.texts(d.getWindow().getDecorView()).contains("[겨울 신상품이 입고되었어요.]")).findFirst().get();
        dialog.findViewById(ViewResources.positiveButton).performClick();
        tap(shadowOf(host.app).getNextStartedActivity());
        assertEquals("https://m.shop.example/event/winter.html", shadowOf(main.mainPage.webView).getLastLoadedUrl());
        assertNotNull(request("push_checker.php", "msg_idx", "3002"));
    }

    @Test
    public void newTokenIsRegisteredWithTheServer() {
        launch();
        // The token is handed to a fresh service instance, as FCM would after a refresh.
        Robolectric.setupService(MyFireBaseMessagingService.class).onNewToken("push-test-token");
        // The server receives the token as the device_id parameter.
        assertNotNull(request("push_token.php", "device_id", "push-test-token"));
        runUntil(() -> !PreferenceStore.getString(host.app, "device_id", "").equals("")); // stored once the server took it
        assertEquals("push-test-token", PreferenceStore.getString(host.app, "device_id", ""));
    }

    private static String product(String code, int weight, String title) {
        // Builds a setProductItem command whose argument is URI-encoded JSON. For example,
        // product("P1001", 5, t) carries code P1001, weight 5 and title t, with thum and link
        // derived from the code.
        return "setProductItem?" + Uri.encode("{\"code\":\"" + code + "\",\"weight\":" + weight + ",\"title\":\"" + title
                + "\",\"thum\":\"https://cdn.tabicons.example/landing/" + code + ".jpg\",\"link\":\"https://m.shop.example/product/" + code + "\"}");
    }

    private static ActivityController<?> controller(MainActivity main, AppHost host) {
        // Returns the controller so the test can drive main's lifecycle directly. It throws if
        // main is not on the host's stack.
        for (ActivityController<?> c : host.stack) if (c.get() == main) return c;
        throw new IllegalStateException("MainActivity not started");
    }

    @Test
    public void leavingTheAppArmsRetargetAlarmThatNotifiesArmsNextStepAndReportsTap() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true); // the user allowed exact alarms
        MainActivity main = launch();
        PreferenceStore.putBoolean(host.app, "pushEnable", true);
        // The saved name is used later in the retarget notification's text.
        page(main, "saveName?김하나");
        page(main, product("P1001", 5, "울 블렌드 코트"));
        // Two products with weights 5 and 1. The first fetch asks about P1001, the one with weight
        // 5.
        page(main, product("P1002", 1, "캐시미어 니트"));
        long now = System.currentTimeMillis();
        controller(main, host).userLeaving().pause().stop(); // the home button

        // Leaving the app must already have armed the alarm; its saved intent carries msg_type
        // retarget_check.
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals("retarget_check", shadowOf(first.operation).getSavedIntent().getStringExtra("msg_type"));
        // The first step falls between 24 and 36 hours after now, i.e. at least 86,400,000 ms and
        // less than 129,600,000 ms ahead.
        assertTrue(first.triggerAtTime >= now + 24 * HOUR && first.triggerAtTime < now + 36 * HOUR);
        alarms.fireAlarm(first);
        runUntil(() -> shadowOf(nm).size() > 0);
        Map<String, String> fetch = request("app_retarget_check_new.php", "send_code", "P1001");
        assertEquals("fetch", fetch.get("op"));
        // The first step is numbered send_no 1.
        assertEquals("1", fetch.get("send_no"));
        Notification n = lastNotification();
        assertEquals("retarget", n.getChannelId());
        assertEquals("김하나님, 장바구니에 담아두신 울 블렌드 코트 상품이 기다리고 있어요.", text(n, Notification.EXTRA_TEXT));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        // Posting the first step arms the next alarm at 48 to 60 hours after now, a day after the
        // first window.
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertTrue(next.triggerAtTime >= now + 48 * HOUR && next.triggerAtTime < now + 60 * HOUR);

        tap(shadowOf(n.contentIntent).getSavedIntent());
        // A tap on a retarget notification reports app_op retarget_click with the product's link
        // as retarget_url, then loads that link.
        assertEquals("https://m.shop.example/product/P1001", request("push_checker.php", "app_op", "retarget_click").get("retarget_url"));
        assertEquals("https://m.shop.example/product/P1001", shadowOf(main.mainPage.webView).getLastLoadedUrl());
    }

    @Test
    public void retargetAlarmPostsNothingWhenTheUserTurnedRetargetOff() {
        PreferenceStore.putBoolean(host.app, "pushEnable", true);
        // Retargeting is on for the shop ("retarget" Y), but the user's own ps_retarget switch is
        // off.
        PreferenceStore.putBoolean(host.app, "ps_retarget", false);
        PreferenceStore.putString(host.app, "retarget", "Y");
        // The product is added through RetargetPush directly, without starting any activity.
        new RetargetPush(host.app).addEntry("{\"code\":\"P1001\",\"weight\":5,\"title\":\"울 블렌드 코트\",\"thum\":\"\",\"link\":\"\"}");
        // Counted before the broadcast, so only requests caused by this broadcast change the
        // number.
        int asked = StubServer.requests("app_retarget_check_new.php").size();
        // The same broadcast that the retarget alarm sends.
        host.app.sendBroadcast(new Intent(host.app, NotiReceiver.class).putExtra("msg_type", "retarget_check"));
        host.run(3000);
        assertEquals(asked, StubServer.requests("app_retarget_check_new.php").size());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void retargetListKeepsAProductViewedAfterADayOfUse() throws Exception {
        PreferenceStore.putString(host.app, "retarget", "Y");
        RetargetPush list = new RetargetPush(host.app);
        // 25 * 3600 = 90,000 is taken off startTime before the entry is added.
        list.startTime -= 25 * 3600; // the app has been open for a day: tm has six digits
        list.addEntry("{\"code\":\"P1001\",\"weight\":10,\"title\":\"울 블렌드 코트\",\"thum\":\"\",\"link\":\"\"}");
        // getTargetData(1) must still return the entry just added.
        assertEquals("P1001", list.getTargetData(1).getJSONObject("data").getString("code"));
    }

    @Test
    public void closingTheAppStartsClearServiceWhichArmsRetargetAlarm() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainActivity main = launch();
        page(main, product("P1001", 5, "울 블렌드 코트"));
        long now = System.currentTimeMillis();
        // Removed from the host's stack after destroy, so the host no longer drives it.
        host.stack.remove(controller(main, host).pause().stop().destroy());
        Intent service;
        // Other services may have been started first, so the recorded starts are consumed until
        // ClearService's.
        do service = shadowOf(host.app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(ClearService.class.getName()));
        // retarget_yn is "Y" because a product was added before closing.
        assertEquals("Y", service.getStringExtra("retarget_yn"));
        // Robolectric only records the start, so the service is created and given its command by
        // hand, with startId 1.
        Robolectric.buildService(ClearService.class, service).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals("retarget_check", shadowOf(alarm.operation).getSavedIntent().getStringExtra("msg_type"));
        assertTrue(alarm.triggerAtTime >= now + 24 * HOUR && alarm.triggerAtTime < now + 36 * HOUR);
    }

    @Test
    public void reminderAndPopBannerBroadcastsPostOnReminderChannel() {
        PreferenceStore.putBoolean(host.app, "pushEnable", true);
        // A reminder comes as a broadcast to NotiReceiver, not through FCM, and still needs
        // pushEnable.
        host.app.sendBroadcast(new Intent(host.app, NotiReceiver.class).putExtra("msg_type", "cart_reminder")
                .putExtra("title", "장바구니 알림").putExtra("msg", "담아두신 상품을 잊지 마세요.").putExtra("image_url", IMG));
        runUntil(() -> shadowOf(nm).size() > 0);
        Notification n = lastNotification();
        assertEquals("reminder", n.getChannelId());
        assertEquals("장바구니 알림", text(n, Notification.EXTRA_TITLE));
        assertEquals("담아두신 상품을 잊지 마세요.", text(n, Notification.EXTRA_TEXT));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));

        // Without a title or image, a popbanner broadcast also posts on the reminder channel.
        host.app.sendBroadcast(new Intent(host.app, NotiReceiver.class).putExtra("msg_type", "popbanner").putExtra("msg", "오늘만 특가!"));
        runUntil(() -> shadowOf(nm).size() > 1);
        assertEquals("reminder", lastNotification().getChannelId());
        assertEquals("오늘만 특가!", text(lastNotification(), Notification.EXTRA_TEXT));
    }
}
