/*
 * Thin wrapper over the platform back-invocation dispatcher. It looks up an activity's dispatcher,
 * registers a callback that wraps a Material back handler at overlay priority, and unregisters
 * that callback later.
 */
package unnamed;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.google.android.material.motion.MaterialBackHandler;

public abstract class BackInvokedCompat {
   public static OnBackInvokedDispatcher getDispatcher(Activity activity) {
     return activity.getOnBackInvokedDispatcher();
   }

  public static OnBackInvokedCallback registerCallback(Object dispatcher, MaterialBackHandler handler) {
     final var callback = new BackCallback(0, handler);
     ((OnBackInvokedDispatcher) dispatcher).registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
     // Callers keep this returned callback and pass it to unregisterCallback with the same
     // dispatcher.
     return callback;
   }

  /**
   * Both arguments are cast, so they must be the platform dispatcher and callback types.
   */
  public static void unregisterCallback(Object dispatcher, Object callback) {
    OnBackInvokedCallback ref = (OnBackInvokedCallback) callback;

    final OnBackInvokedDispatcher d = (OnBackInvokedDispatcher) dispatcher;
    d.unregisterOnBackInvokedCallback(ref);
   }
}
