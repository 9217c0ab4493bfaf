/*
 * Dialog that mirrors its cancel settings into public fields so other code can read them; each
 * setter calls the framework first and then updates the copy.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that records whether it is cancelable and whether a touch outside cancels it; until
 * that is set, the theme's windowCloseOnTouchOutside is read on the first outside touch.
 */
public class CancelableDialog extends Dialog {
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public boolean canceledOnTouchOutsideSet;

    public CancelableDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.cancelable = cancelable;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Cancelling on an outside touch implies the dialog is cancelable, so the copy is raised
        // too, as Dialog itself does in this case.
        if (cancel && !cancelable) {
            cancelable = true;
        }
        canceledOnTouchOutside = cancel;
        // Records that the value was set explicitly rather than left at its default.
        canceledOnTouchOutsideSet = true;
    }
}
