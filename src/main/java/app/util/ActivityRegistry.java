/*
 * Keeps activities in a HashMap keyed by ids from FunLib.generateNotificationId, so finishAll can
 * close every registered activity at once.
 */
package app.util;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ActivityRegistry {
    String tag = "*>FunActivityList";

    HashMap activities = new HashMap();

    public ActivityRegistry(){}

    /**
     * Returns the key the activity was stored under; a repeated id replaces the activity stored
     * earlier under it.
     */
    public int registerActivity(Activity a){
        int no= FunLib.generateNotificationId();
        Log.d(tag,"no:"+no);
        activities.put(no,a);
        return no;
    }

    /**
     * Calls finish on each stored activity but leaves every entry in the map.
     */
    public void finishAll(){
        if(activities.size()>0){
            Set set = activities.keySet();
            Iterator iterator = set.iterator();
            while(iterator.hasNext()){
                int id = (int)iterator.next();
                Activity a = (Activity) activities.get(id);
                a.finish();
            }
        }
    }
}
