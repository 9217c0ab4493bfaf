package unnamed;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

/**
 * Forwards platform back events to the handler, wrapping each BackEvent.
 */
public final class BackCallbackAdapter implements OnBackAnimationCallback {

    public final BackHost host;
    public final BackHandler handler;

    public BackCallbackAdapter(BackHost host, BackHandler handler) {
        super();

        this.host = host;
        this.handler = handler;
    }

    @Override
    public final void onBackCancelled() {
        // Cancel, progress and start are dropped while host.callback is null, but invoke is always
        // forwarded.
        if (host.callback != null) {
            handler.onCancelled();
        }
    }

    @Override
    public final void onBackInvoked() {
        handler.onInvoked();
    }

    @Override
    public final void onBackProgressed(BackEvent backEvent) {
        if (host.callback != null) {
            BackEventWrapper wrapper = new BackEventWrapper(backEvent);
            handler.onProgressed(wrapper);
        }
    }

    @Override
    public final void onBackStarted(BackEvent backEvent) {
        if (host.callback != null) {
            BackEventWrapper wrapper = new BackEventWrapper(backEvent);
            handler.onStarted(wrapper);
        }
    }
}
