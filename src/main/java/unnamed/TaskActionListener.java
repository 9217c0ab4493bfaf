/*
 * Turns a click on a failed result's action into the matching recovery step. The result's category
 * picks the branch. Permission and folder requests go through the source client and each records
 * an operation, while install and open hand off to other helpers. Any other category does nothing.
 */
package unnamed;

import android.view.View;

import idm.internet.download.manager.sdk.demo.DemoApp;
import idm.internet.download.manager.sdk.demo.MainActivity;
import idm.internet.download.manager.sdk.demo.R;

/**
 * Kind 1: runs the fix a failed result's category suggests (CompatUtils.categoryOf): 2 ask for the
 * missing permissions, 3 ask for the folder's access, 4 install or update, 5 open the host app.
 */
public final class TaskActionListener implements View.OnClickListener {
    public final MainActivity activity;
    public final OneDmClient source;
    public final Result result;
    public final int kind;

    public TaskActionListener(MainActivity activity, OneDmClient source, Result result, int kind) {
        this.activity = activity;
        this.source = source;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        DemoApp app = activity.app;
        // The app's shared client creates the operation records used in the branches below.
        DownloadOperations client = app.downloadClient;
        // The records have no listener, so their answers reach the screen as snackbars.
        switch (CompatUtils.categoryOf(result)) {
            case 2: {
                OperationRecord operation = client.createOperation(activity.getString(R.string.op_grant), source);
                // Only the scopes the failure reported are asked for, and the answer completes the
                // record made just above.
                source.sendActivityRequest(activity, result.missingScopes, new ResultCallback(client, 5, operation));
                return;
            }
            case 3: {
                OperationRecord operation = client.createOperation(activity.getString(R.string.op_folder), source);
                // The folder asked for is the one named in the failed result.
                source.sendTargetRequest(activity, result.folder, new ResultCallback(client, 5, operation));
                return;
            }
            case 4:
                // Passes the app's saved preferred order to AppActions.open.
                AppActions.open(activity, app.preferredOrder);
                return;
            case 5:
                source.bindActivity(activity);
                return;
        }
    }
}
