/*
 * Short-lived service that reads retargeting settings from its start intent and, when they are
 * complete, schedules one exact alarm that later broadcasts to NotiReceiver, then stops itself.
 * onStartCommand checks the extras and calls scheduleRetargetAlarm, which parses the member list
 * as JSON and computes the trigger time. START_NOT_STICKY keeps the system from recreating the
 * service after it stops.
 */
package com.app.lsnmall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import app.util.FunLib;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearService extends Service {

    String logTag = "*>ClearService";

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "Service Destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "Service Started");

        // Requires a start intent that carries extras.
        Bundle bundle = intent.getExtras();

        String retarget_check = bundle.getString("retarget_yn");
        String retarget_mlist = bundle.getString("retarget_mlist");
        String retarget_time = bundle.getString("retarget_time");
        // retarget_time is a count of hours; a parsed value of 0 or less skips scheduling.
        int retargetHours = FunLib.parseIntSafe(retarget_time);
        // Push etiquette defaults to true when the extra is absent.
        boolean pushEtiquette = bundle.getBoolean("ps_etiquette", true);

        Log.d(logTag, "retarget_yn:" + retarget_check);
        if (retarget_check != null && retarget_mlist != null) {
            // Scheduling needs all three: the flag exactly "Y", a non-empty member list and a
            // positive hour count.
            if (retarget_check.equals("Y") && !retarget_mlist.equals("") && retargetHours > 0) {
                scheduleRetargetAlarm(retarget_mlist, retargetHours, pushEtiquette);
            }
        }

        stopSelf(startId); // its one job is done
        return START_NOT_STICKY;
    }

    // 재타겟팅 푸시를 시간 지연 Alarm으로 등록
    private void scheduleRetargetAlarm(String retargetMlist, int iRetargetTime, boolean pushEtiquette) {
        try {
            Log.d(logTag, "retarget set");

            // The list must parse as a JSON object; an empty object schedules nothing, and a parse
            // error is only printed.
            JSONObject innerObj = new JSONObject(retargetMlist);
            if (innerObj.length() > 0) {
                long currentTimeMillis = System.currentTimeMillis();

                Context context = getApplicationContext();
                android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Intent alarmIntent = new Intent(context, NotiReceiver.class);
                alarmIntent.putExtra("msg_type", "retarget_check");
                // The same request code and the same target intent give the same PendingIntent
                // each time, so a new schedule replaces the earlier alarm rather than adding a
                // second one.
                android.app.PendingIntent preintent = android.app.PendingIntent.getBroadcast(context,
                        1001,
                        alarmIntent,
                        android.app.PendingIntent.FLAG_IMMUTABLE);

                // Example: 3 hours gives now + 3 × 3,600,000 = now + 10,800,000 ms. The long
                // literal keeps the product from overflowing int.
                if (iRetargetTime > 0) {
                    // 현재 시간부터 iRetargetTime(시간) 후
                    long triggerTime = currentTimeMillis + iRetargetTime * 3600000L;

                    // 푸시 에티켓 적용 시 예약 시간 조정
                    if (pushEtiquette) {
                        triggerTime = FunLib.adjustMorningTime(triggerTime);
                    }

                    // If exact alarms are not allowed, nothing is scheduled. RTC_WAKEUP with
                    // allow-while-idle fires at wall-clock time even while the device is idle.
                    if (FunLib.canScheduleExactAlarms(context)) {
                        alarmManager.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, triggerTime, preintent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
