/*
 * Wraps Runnable actions as OnBackInvokedCallback objects and registers or unregisters them on a
 * dispatcher passed as a plain Object.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public final class BackCallbackHelper {

    public static final BackCallbackHelper instance = new BackCallbackHelper();

    public final OnBackInvokedCallback createCallback(Runnable action) {
        return new BackCallback(2, action);
    }

    /**
     * Both arguments are cast to the platform types, so passing any other objects throws
     * ClassCastException.
     */
    public final void registerCallback(Object dispatcher, int priority, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).registerOnBackInvokedCallback(priority, (OnBackInvokedCallback) callback);
    }

    public final void unregisterCallback(Object dispatcher, Object callback) {
        ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
    }
}
