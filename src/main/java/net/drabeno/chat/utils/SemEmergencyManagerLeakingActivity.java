package net.drabeno.chat.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Field;

/**
 * Workaround for a leak in Samsung's framework: SemEmergencyManager keeps the first Activity that
 * used it as its context for the life of the process. On Samsung devices, whenever an activity is
 * destroyed, the manager's reference to it is swapped for the application. On other devices
 * applyFix does nothing.
 */
public final class SemEmergencyManagerLeakingActivity implements Application.ActivityLifecycleCallbacks {

    private final Application application;

    private SemEmergencyManagerLeakingActivity(Application application) {
        this.application = application;
    }

    public static void applyFix(Application application) {
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            application.registerActivityLifecycleCallbacks(new SemEmergencyManagerLeakingActivity(application));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            Class<?> managerClass = Class.forName("com.samsung.android.emergencymode.SemEmergencyManager");
            Field instanceField = managerClass.getDeclaredField("sInstance");
            instanceField.setAccessible(true);
            Object instance = instanceField.get(null);
            if (instance != null) {
                Field contextField = managerClass.getDeclaredField("mContext");
                contextField.setAccessible(true);
                if (contextField.get(instance) == activity) {
                    contextField.set(instance, application);
                }
            }
        } catch (Exception ignored) {
            // This firmware has no such manager or field, so there is nothing to fix.
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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
}
