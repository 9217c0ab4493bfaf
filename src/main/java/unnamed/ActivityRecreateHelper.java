/*
 * Looks up, once at class load, the hidden platform class, fields and methods used to stop and
 * relaunch an activity. Any that are missing are kept as null instead of failing. Static fields
 * initialize top to bottom, so activityThreadClass must be assigned before the findMethod calls
 * that read it.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The platform members an activity is recreated through on older releases, looked up once by
 * reflection. Each is null where the platform does not have it.
 */
public final class ActivityRecreateHelper {
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Class<?> activityThreadClass = findClass("android.app.ActivityThread");
    public static final Field mainThreadField = findField("mMainThread");
    public static final Field tokenField = findField("mToken");
    /**
     * Two signatures of performStopActivity are tried, and on a given release at most the matching
     * one is non-null.
     */
    public static final Method stopMethod = findMethod("performStopActivity", IBinder.class, boolean.class, String.class);
    public static final Method stopMethodLegacy = findMethod("performStopActivity", IBinder.class, boolean.class);
    // Only API 26 and 27 relaunch through this method.
    public static final Method relaunchMethod = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27
            ? findMethod("requestRelaunchActivity", IBinder.class, List.class, List.class, int.class, boolean.class,
                    Configuration.class, Configuration.class, boolean.class, boolean.class)
            : null;

    private static Class<?> findClass(String name) {
        try {
            // Catching Throwable turns any lookup failure, including linkage or security errors,
            // into null.
            return Class.forName(name);
        } catch (Throwable t) {
            return null;
        }
    }

    private static Field findField(String name) {
        try {
            // getDeclaredField searches Activity itself only, not its superclasses.
            Field field = Activity.class.getDeclaredField(name);
            // Made accessible so that the private field can be read.
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method findMethod(String name, Class<?>... parameterTypes) {
        // When the class was not found, every method lookup is skipped.
        if (activityThreadClass == null) {
            return null;
        }
        try {
            Method method = activityThreadClass.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
