/*
 * Turns AutoCompleteTextView dismiss events into DropdownHelper state.
 */
package unnamed;

import android.os.SystemClock;
import android.widget.AutoCompleteTextView;

public final class DropdownDismissListener implements AutoCompleteTextView.OnDismissListener {
    public final DropdownHelper dropdown;

    public DropdownDismissListener(DropdownHelper dropdown) {
        this.dropdown = dropdown;
    }

    @Override
    public final void onDismiss() {
        // Remember that the popup was dismissed and when.
        DropdownHelper h = this.dropdown;
        h.dismissed = true;
        // The stamp uses the uptime clock, so it can only be compared with other
        // SystemClock.uptimeMillis readings.
        h.dismissTime = SystemClock.uptimeMillis();
        h.setShowing(false);
    }
}
