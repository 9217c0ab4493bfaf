/*
 * Runs one of two click actions chosen by kind. owner and arg are cast by kind, so kind 1 needs an
 * Activity and a OneDmClient, and any other kind needs a MainActivity and an OperationRecord.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import idm.internet.download.manager.sdk.demo.MainActivity;

/** Kind 1: open the host app (arg the OneDmClient); kind 2: the action a finished operation's result suggests. */
public final class ActionClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public ActionClickListener(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 1) {
            ((OneDmClient) arg).bindActivity((Activity) owner);
            return;
        }
        OperationRecord operation = (OperationRecord) arg;
        // Delegates to a fresh TaskActionListener with mode 1 and passes on the clicked view.
        new TaskActionListener((MainActivity) owner, operation.source, operation.result, 1).onClick(view);
    }
}
