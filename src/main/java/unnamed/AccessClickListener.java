/*
 * Handles a click on one of the access screen's buttons. The target client is resolved from the
 * app's preferred order on every click, so a changed order takes effect at once. For a check or a
 * request, the requested mask is stored on the activity and an operation record is created. Its id
 * is stored as pending, the activity is attached to it, and the call to the target starts last.
 */
package unnamed;

import android.view.View;

import idm.internet.download.manager.sdk.demo.AccessActivity;
import idm.internet.download.manager.sdk.demo.R;

/**
 * The access screen's buttons: 1 and 4 open 1DM, 2 checks and 3 requests the chosen permissions.
 */
public final class AccessClickListener implements View.OnClickListener {
    public final AccessActivity activity;
    public final int action;

    public AccessClickListener(AccessActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        AccessActivity activity = this.activity;
        OneDmClient target = activity.app.resolveAppTarget(activity.app.preferredOrder);
        if (action == 1 || action == 4) {
            target.bindActivity(activity);
            return;
        }
        DownloadOperations client = activity.app.downloadClient;
        long mask = activity.collectRequestedPermissions();
        // Any action other than 1, 2 or 4 takes the request branch.
        if (action == 2) {
            activity.askedCheckMask = mask;
            OperationRecord op = client.createOperation(activity.getString(R.string.check_title), target);
            activity.pendingCheckId = op.id;
            // The pending id is set before updateButtons, so the buttons already see the running
            // operation.
            activity.updateButtons();
            client.attach(op, activity);
            target.requestStatus(mask, new LongValueListener(client, op));
        } else {
            activity.askedRequestMask = mask;
            OperationRecord op = client.createOperation(activity.getString(R.string.request_title), target);
            activity.pendingRequestId = op.id;
            activity.updateButtons();
            client.attach(op, activity);
            target.sendActivityRequest(activity, mask, new ResultCallback(client, 5, op));
        }
    }
}
