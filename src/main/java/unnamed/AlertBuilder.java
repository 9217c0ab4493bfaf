/*
 * A mutable holder read and written through its two public fields. It has no behavior.
 */
package unnamed;

import android.content.DialogInterface;

/** What an alert's item list does on a click: the listener, and whether the dialog stays open. */
public class AlertBuilder {
    public DialogInterface.OnClickListener listener;
    public boolean keepDialogOpen;
}
