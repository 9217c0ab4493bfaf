/*
 * A plain state holder for a dropdown popup. Its methods only write fields; nothing here reads
 * them.
 */
package unnamed;

import android.widget.AutoCompleteTextView;

/**
 * State of a dropdown field's popup: whether it shows, and whether and when it was dismissed.
 */
public class DropdownHelper {
    public AutoCompleteTextView textView;
    public boolean dismissed;
    public boolean popupShowing;
    public boolean showing;
    public long dismissTime;

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Goes through setShowing, so only showing changes here; popupShowing, dismissed and
     * dismissTime keep their values.
     */
    public void onPopupStateChanged(boolean showing) {
        setShowing(showing);
    }
}
