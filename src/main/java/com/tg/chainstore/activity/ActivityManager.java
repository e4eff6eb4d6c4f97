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


    public static ActivityManager getActivityManager(Context context) {
        if (instance == null)
            instance = new ActivityManager();
        return instance;
    }

    public final void putActivity(Activity activity) {

    	SoftReference<Activity> v = new SoftReference<Activity>(activity);
    	activities.put(activity.toString(), v);

    }

    public final void removeActivity(Activity activity) {
        activities.remove(activity.toString());
    }

    public final void exitActivity() {
        Iterator<Entry<String, SoftReference<Activity>>> temp = activities.entrySet()
                .iterator();
        while(temp.hasNext()) {
            Entry<String, SoftReference<Activity>> e = temp.next();

            Activity item = e.getValue().get();
            if(item != null)
                item.finish();
        }

        this.activities.clear();
        System.exit(0);
    }

    public final void logout() {
        Iterator<Entry<String, SoftReference<Activity>>> temp = activities.entrySet()
                .iterator();
        ArrayList<String> strs = new ArrayList<String>();
        while(temp.hasNext()) {
            Entry<String, SoftReference<Activity>> e = temp.next();

            Activity item = e.getValue().get();
            if(item != null && !(item instanceof LoginActivity))
            {
                strs.add(item.toString());
            }
        }
        for (int i=0; i<strs.size(); i++)
        {
           SoftReference<Activity> a = activities.get(strs.get(i));
           a.get().finish();

            activities.remove(strs.get(i));
        }
    }

    private ActivityManager() {
    }

}
