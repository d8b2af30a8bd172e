/*
 * Keeps a static list of activities in creation order, filled and emptied by the lifecycle
 * callbacks, and answers by-class lookups by scanning it from the newest end. Activities created
 * before the callbacks are registered on the Application are never added.
 */
package cn.norrador.app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the live activities through lifecycle callbacks (registered by MainApp). An activity
 * is alive from onCreate until onDestroy and is not finishing.
 */
public class ActivityUtil {

    /**
     * Index order is creation order, so a higher index is a newer activity.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    private static final Application.ActivityLifecycleCallbacks CALLBACKS =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    ACTIVITIES.add(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Activity does not override equals, so removal is by identity and only the
                    // destroyed instance leaves the list.
                    ACTIVITIES.remove(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }
            };

    public static Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return CALLBACKS;
    }

    /** The most recently created live activity of that class, or null. */
    public static Activity getActivity(Class<?> cls) {
        // Example: two instances of one class, A created before B; B is checked first and returned
        // unless it is finishing, in which case A is returned.
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            Activity activity = ACTIVITIES.get(i);
            // The class must match exactly; an instance of a subclass does not count.
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public static boolean isActivityAlive(Class<?> cls) {
        return getActivity(cls) != null;
    }

    /**
     * isActivityValid, isRunning, hasActivity and contains all give the same answer as
     * isActivityAlive.
     */
    public static boolean isActivityValid(Class<?> cls) {
        return isActivityAlive(cls);
    }

    public static boolean isRunning(Class<?> cls) {
        return isActivityAlive(cls);
    }

    public static boolean hasActivity(Class<?> cls) {
        return isActivityAlive(cls);
    }

    public static boolean contains(Class<?> cls) {
        return isActivityAlive(cls);
    }
}
