/*
 * Keeps a saved, weighted list of retargeting entries and schedules one exact alarm that sends
 * NotiReceiver a broadcast with msg_type retarget_check. The list is a JSON object keyed by entry
 * code and saved under RetargetData, together with the current stage number retarget_no; the
 * constructor reloads both, plus the three stage delays. addEntry merges weights and builds a
 * sortable key, and getTargetData ranks entries by that key. setNextTarget and refresh call
 * scheduleAlarm, which sets the alarm for the current stage only when retargeting is on and the
 * list has at least as many entries as the stage number.
 */
package com.app.lsnmall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.util.FunLib;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RetargetPush {
    String tag = "*>FunRetargetPush";
    Context context;
    /**
     * Epoch seconds at construction; entry times in addEntry are measured from it.
     */
    Long startTime;
    JSONObject retargetList;
    String retargetYn = "N";
    /**
     * Delays in seconds for stages TM1, TM2 and TM3. The constructor puts all three keys.
     */
    HashMap<String, Integer> delaySeconds = new HashMap<String, Integer>();
    /**
     * The current stage, counted from 1. It picks both the delay and the number of entries needed.
     */
    int retargetNo = 1;

    private String loadRetargetData() {
        retargetNo = PreferenceStore.getInt(context, "retarget_no", 1);
        return PreferenceStore.getString(context, "RetargetData", "");
    }

    private void saveData() {
        PreferenceStore.putString(context, "RetargetData", retargetList.toString());
        PreferenceStore.putInt(context, "retarget_no", retargetNo);
    }

    /**
     * Any exception, including a missing delay, is printed and leaves no alarm set.
     */
    private void scheduleAlarm() {
        Log.d(tag, "리타겟 알람 설정:"+retargetNo);
        try {
            //재타겟 기능 없음
            if (!retargetYn.equals("Y"))
                return;
            //대상 없음
            if (retargetList == null || retargetList.length() < retargetNo)
                return;
            Log.d(tag, "mlist:"+retargetList.toString());

            // The old alarm is cleared first, so a zero delay or a missing exact-alarm permission
            // leaves none pending.
            cancelAlarm();
            //전송 시간 계산
            int tm = 0;

            Boolean psEtiquette = PreferenceStore.getBoolean(context, "ps_etiquette", true);

            long calTime = System.currentTimeMillis();
            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, NotiReceiver.class);
            alarmIntent.putExtra("msg_type", "retarget_check");
            // Request code 1001 and the NotiReceiver target match cancelAlarm's intent.
            // PendingIntent matching ignores extras, so cancelAlarm can find this alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1001, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

            // Stage 1 uses TM1, stage 2 uses TM2, and any higher stage uses TM3.
            if (retargetNo == 1) tm = delaySeconds.get("TM1");
            else if (retargetNo == 2) tm = delaySeconds.get("TM2");
            else tm = delaySeconds.get("TM3");

            if (tm > 0) {
                // With a TM1 of 3 hours (10800 s), the alarm is set for now + 10,800,000 ms.
                calTime += (tm * 1000L);

                if (psEtiquette)
                    calTime = FunLib.adjustMorningTime(calTime);

                // Without permission to schedule exact alarms, no alarm is set.
                if (FunLib.canScheduleExactAlarms(context))
                    alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calTime, pi);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void cancelAlarm() {
        Log.d(tag, "리타겟 알람 제거");
        try {
            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, NotiReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, 1001, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

            alarmMgr.cancel(pi);
            pi.cancel();
        }
        catch (Exception e) {}
    }

    /**
     * Adds or merges one entry given as JSON with at least code and weight. It returns the stored
     * object, or an empty object when retargeting is off or codeStr is empty.
     */
    public JSONObject addEntry(String codeStr) {
        JSONObject ret = new JSONObject();
        Log.d(tag, "Add:"+codeStr);
        if (retargetYn.equals("Y")) {
            if (!codeStr.equals("")) {
                try {
                    long tm = System.currentTimeMillis() / 1000;
                    ret = new JSONObject(codeStr);
                    // gtype keeps this call's own weight, and weight may later become the running
                    // total.
                    ret.put("gtype", ret.getInt("weight"));
                    // tm is the number of seconds since construction, plus 10000.
                    ret.put("tm", tm - this.startTime + 10000);
                    String code = ret.getString("code");

                    if (retargetList.has(code)) {
                        JSONObject existing = retargetList.getJSONObject(code);
                        int oldVal = existing.getInt("weight");
                        ret.put("weight", oldVal+ret.getInt("weight"));
                    }
                    //key = 추가가중치 + 가중치 + 시간
                    ret.put("key", Long.valueOf(String.valueOf(100 + ret.getInt("weight")) + String.valueOf(ret.getInt("gtype")) + String.valueOf(ret.getInt("tm"))));
                    // Replaces any earlier entry with the same code. Example: first weight 3 at tm
                    // 10025 gives key 103|3|10025, i.e. 103310025. Adding weight 5 later makes
                    // weight 8, and the key starts with 108.
                    retargetList.put(code, ret);

                } catch (JSONException e) {
                    Log.d(tag, e.getMessage());
                }
            }
            // Saves even when codeStr is empty, as long as retargeting is enabled.
            saveData();
        }

        return ret;
    }

    public void reset() {
        resetAll(true);
    }

    /**
     * The stage always returns to 1. Only a full reset empties and saves the list; a partial reset
     * keeps the stored retarget_no value.
     */
    public void resetAll(boolean isFullReset) {
        retargetNo = 1;
        if (isFullReset){
            retargetList = new JSONObject();
            saveData();
        }

        cancelAlarm();
    }

    /**
     * The key loop runs over a copy, so removing from retargetList does not disturb the iteration.
     * The change is in memory until the next saveData.
     */
    public void removeEntry(String code) {
        if (retargetList.length() > 0 ) {
            try {
                JSONObject listCopy = new JSONObject(retargetList.toString());
                Iterator<String> i = listCopy.keys();

                while (i.hasNext()) {
                    String key = i.next();
                    if (key.equals(code))
                        retargetList.remove(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getTargetData(int num) {
        JSONObject result = new JSONObject();

        Log.d(tag, retargetList.toString());

        try {
            result.put("result", false);
            result.put("data", new JSONObject());

            // num counts from 1: num 1 returns the entry with the largest key. A num of 0 or less,
            // or larger than the list, returns result false with empty data.
            if (retargetList.length() >= num) {
                List list = new ArrayList();
                JSONObject entriesByKey = new JSONObject();
                Iterator<String> i = retargetList.keys();

                while (i.hasNext()) {
                    String code = i.next();
                    JSONObject entry = (JSONObject) retargetList.get(code);
                    list.add(entry.getLong("key"));
                    entriesByKey.put(String.valueOf(entry.getLong("key")), entry);
                }
                // Sorting keys in descending order puts higher merged weights first, e.g.
                // 108310025 before 103310040.
                list.sort(Collections.reverseOrder());

                for (int a=0; a<list.size(); a++) {
                    if ((a+1) == num) {
                        result.put("result", true);
                        result.put("data", entriesByKey.getJSONObject(String.valueOf(list.get(a))));
                        break;
                    }
                }
            }


        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * Takes the TM1 delay in hours and stores it in seconds. Nothing is saved or scheduled until
     * refresh or setNextTarget runs.
     */
    public void setRetargetEnabled(String retargetYn, int time) {
        Log.d(tag, "retargetReset:"+time);
        this.retargetYn = retargetYn;
        delaySeconds.put("TM1", time * 3600);
    }

    public void refresh() {
        scheduleAlarm();
    }

    /**
     * Moves to stage num with a delay of time seconds, saves the delay and the list, then
     * reschedules.
     */
    public void setNextTarget(int num, int time) {
        Log.d(tag, "setNextTarget:"+num);
        retargetNo = num;
        delaySeconds.put("TM"+num, time);
        PreferenceStore.putString(context, "retarget_time"+num, String.valueOf(time));
        saveData();
        scheduleAlarm();
    }

    public RetargetPush(Context srcContext) {
        Log.d(tag, "RetargetPush:" + srcContext.toString());
        context = srcContext;
        startTime = System.currentTimeMillis() / 1000;

        retargetList = new JSONObject();
        // Only the stage-1 setting is stored in hours; the stage-2 and stage-3 settings are
        // already seconds.
        delaySeconds.put("TM1", FunLib.parseIntSafe(PreferenceStore.getString(context, "retarget_time", "0")) * 3600);
        delaySeconds.put("TM2", FunLib.parseIntSafe(PreferenceStore.getString(context, "retarget_time2", "0")));
        delaySeconds.put("TM3", FunLib.parseIntSafe(PreferenceStore.getString(context, "retarget_time3", "0")));

        retargetYn = PreferenceStore.getString(context, "retarget", "N");

        Log.d(tag, "retargetYn:"+retargetYn);

        // A stored list that fails to parse is logged, and the empty list from above is kept.
        String mStr = loadRetargetData();
        if (!mStr.equals("")) {
            try {
                retargetList = new JSONObject(mStr);
            } catch (JSONException e) {
                Log.d(tag, e.getMessage());
            }
        }
    }
}
