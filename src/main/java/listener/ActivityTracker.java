/*
 * Registered as an application's lifecycle callbacks, it adds a name when an activity is created
 * and removes one when it is destroyed; the other hooks do nothing. Any code can read the shared
 * static list to see which screens exist.
 */
package listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the simple class names of the activities that are alive, from onCreate to onDestroy.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so every registered instance shares one list. Two live activities of one class add
     * the name twice, and each destroy removes one copy, because List.remove drops the first equal
     * element.
     */
    public static final List<String> activityNames = new ArrayList<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityNames.add(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityNames.remove(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
