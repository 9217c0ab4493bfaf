/*
 * Reports a dialog's dismissal to an ActivityLoadCallback, using the code held in slot 0 of a
 * shared one-element array.
 */
package unnamed;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final ActivityLoadCallback listener;
    public final int[] resultHolder;

    public DialogDismissListener(ActivityLoadCallback listener, int[] resultHolder) {
        this.listener = listener;
        this.resultHolder = resultHolder;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ActivityLoadCallback listener = this.listener;
        if (listener != null) {
            int code = this.resultHolder[0];
            // A zero slot is reported as 3; a null listener skips reporting entirely.
            if (code == 0) {
                code = 3;
            }
            listener.onDismissed(code);
        }
    }
}
