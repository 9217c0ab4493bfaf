/*
 * Passes platform predictive-back callbacks on to a MaterialBackHandler, wrapping each BackEvent
 * in a BackEventCompat. Start, progress and cancel are forwarded only while host.callback is
 * non-null.
 */
package unnamed;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

import androidx.activity.BackEventCompat;

import com.google.android.material.motion.MaterialBackHandler;

public final class BackCallbackAdapter implements OnBackAnimationCallback {

    public final BackHost host;
    public final MaterialBackHandler handler;

    public BackCallbackAdapter(BackHost host, MaterialBackHandler handler) {
        super();

        this.host = host;
        this.handler = handler;
    }

    @Override
    public final void onBackCancelled() {
        if (host.callback != null) {
            handler.cancelBackProgress();
        }
    }

    @Override
    public final void onBackInvoked() {
        // Not gated on host.callback, unlike the other three callbacks, so handleBackInvoked runs
        // even when the progress events were skipped.
        handler.handleBackInvoked();
    }

    @Override
    public final void onBackProgressed(BackEvent backEvent) {
        if (host.callback != null) {
            handler.updateBackProgress(new BackEventCompat(backEvent));
        }
    }

    @Override
    public final void onBackStarted(BackEvent backEvent) {
        if (host.callback != null) {
            handler.startBackProgress(new BackEventCompat(backEvent));
        }
    }
}
