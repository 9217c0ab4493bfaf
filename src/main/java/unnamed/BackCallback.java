/*
 * Dispatches the platform back callback by kind. target is cast only when back is invoked, so a
 * wrong type fails at that moment with a ClassCastException.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import com.google.android.material.motion.MaterialBackHandler;

/**
 * Platform back callback. Kind 0 hands the back press to a {@link MaterialBackHandler}; any other
 * kind runs a {@link Runnable}.
 */
public final class BackCallback implements OnBackInvokedCallback {
    public final int kind;
    public final Object target;

    public BackCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onBackInvoked() {
        if (kind == 0) {
            ((MaterialBackHandler) target).handleBackInvoked();
        } else {
            ((Runnable) target).run();
        }
    }
}
