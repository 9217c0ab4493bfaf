/*
 * Clears snackbarShowing on every dismissal, whatever the event, then asks the download client for
 * the next queued result. Clearing the flag first lets that result show at once.
 */
package unnamed;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import idm.internet.download.manager.sdk.demo.MainActivity;

/** Once the main screen's snackbar is gone, the next queued result may show its own. */
public final class SnackbarListener extends BaseTransientBottomBar.BaseCallback<Snackbar> {
    public final MainActivity activity;

    public SnackbarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismissed(Snackbar snackbar, int event) {
        activity.snackbarShowing = false;
        activity.app.downloadClient.deliverQueued();
    }
}
