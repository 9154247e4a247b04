package com.cyvoria.cgg.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's open activities by name (the class's simple name). The base activities register
 * themselves while alive, so an empty register means no screen of the app is open.
 */
public class ActivityTaskManager {

    private static final ActivityTaskManager INSTANCE = new ActivityTaskManager();

    private final Map<String, Activity> activities = new LinkedHashMap<>();

    private ActivityTaskManager() {
    }

    public static ActivityTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void putActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    public synchronized Activity getActivity(String name) {
        return activities.get(name);
    }

    public synchronized int getSize() {
        return activities.size();
    }

    /**
     * Takes the activity out of the register and finishes it.
     */
    public synchronized void removeActivity(String name) {
        Activity activity = activities.remove(name);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Takes the activity out of the register without finishing it (for an activity being
     * destroyed); an entry since taken over by another instance stays.
     */
    public synchronized void forgetActivity(String name, Activity activity) {
        if (activities.get(name) == activity) {
            activities.remove(name);
        }
    }

    public synchronized void closeAllActivity() {
        List<Activity> open = new ArrayList<>(activities.values());
        activities.clear();
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public synchronized void closeAllActivityExceptOne(String name) {
        Activity kept = activities.get(name);
        List<Activity> open = new ArrayList<>(activities.values());
        activities.clear();
        if (kept != null) {
            activities.put(name, kept);
        }
        for (Activity activity : open) {
            if (activity != kept && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
