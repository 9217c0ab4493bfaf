/*
 * Reads the platform SDK level once, when the class initialises.
 */
package unnamed;

import android.os.Build;

/** The SDK version of the running platform. */
public final class BuildInfo {
    public static final Integer sdkVersion = Build.VERSION.SDK_INT;
}
