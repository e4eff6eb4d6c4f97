/*
 * Process-wide registry of open activities, keyed by toString and held through soft references so
 * the map alone does not keep them alive. BaseActivity registers each activity in onCreate and
 * removes it in onDestroy. exitActivity finishes every live activity and ends the process, while
 * logout finishes all but LoginActivity instances.
 */
package com.tg.chainstore.activity;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class ActivityManager {
	// 以toString()为键保存的Activity软引用
    private final HashMap<String, SoftReference<Activity>> activities = new HashMap<String, SoftReference<Activity>>();

    private static ActivityManager instance;


    /**
     * The single instance is created lazily on first call, without locking.
     */
    public static ActivityManager getActivityManager(Context context) {
        if (instance == null)
            instance = new ActivityManager();
        return instance;
    }

    public final void putActivity(Activity activity) {

    	SoftReference<Activity> reference = new SoftReference<Activity>(activity);
    	activities.put(activity.toString(), reference);

    }

    public final void removeActivity(Activity activity) {
        activities.remove(activity.toString());
    }

    public final void exitActivity() {
        Iterator<Entry<String, SoftReference<Activity>>> iterator = activities.entrySet()
                .iterator();
        while(iterator.hasNext()) {
            Entry<String, SoftReference<Activity>> entry = iterator.next();

            // The referent may already have been cleared by the garbage collector; such entries
            // are skipped.
            Activity item = entry.getValue().get();
            if(item != null)
                item.finish();
        }

        this.activities.clear();
        // Ends the process with status 0 once the activities have been told to finish.
        System.exit(0);
    }

    public final void logout() {
        Iterator<Entry<String, SoftReference<Activity>>> iterator = activities.entrySet()
                .iterator();
        ArrayList<String> keys = new ArrayList<String>();
        while(iterator.hasNext()) {
            Entry<String, SoftReference<Activity>> entry = iterator.next();

            Activity item = entry.getValue().get();
            if(item != null && !(item instanceof LoginActivity))
            {
                // Keys are gathered first and removed in a second loop, because removing through
                // the map while iterating its entrySet would throw
                // ConcurrentModificationException.
                keys.add(item.toString());
            }
        }
        for (int i=0; i<keys.size(); i++)
        {
           SoftReference<Activity> reference = activities.get(keys.get(i));
           reference.get().finish();

            activities.remove(keys.get(i));
        }
    }

    private ActivityManager() {
    }

}
