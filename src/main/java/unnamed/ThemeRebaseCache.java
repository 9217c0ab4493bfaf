/*
 * A static cache for a reflected method; callers read and write both fields while holding lock.
 */
package unnamed;

import java.lang.reflect.Method;

/** The hidden Theme.rebase method, looked up once under {@link #lock}. */
public final class ThemeRebaseCache {
    public static final Object lock = new Object();
    public static Method rebaseMethod;
    public static boolean rebaseMethodFetched;
}
