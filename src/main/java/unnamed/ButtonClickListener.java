package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import idm.internet.download.manager.sdk.demo.DemoApp;
import idm.internet.download.manager.sdk.demo.MainActivity;
import idm.internet.download.manager.sdk.demo.R;

/**
 * The main screen's buttons by kind: 0 install or update the host, 1 ask it for the read
 * permission, 2 open the add sheet, 3 choose the states of the custom filter.
 */
public final class ButtonClickListener implements View.OnClickListener, DialogInterface.OnMultiChoiceClickListener,
        DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;
    /** The custom filter's chooser: states 1..8 at index state - 1. */
    public boolean[] checked;

    public ButtonClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        DemoApp app = activity.app;
        switch (kind) {
            case 0:
                AppActions.open(activity, app.preferredOrder);
                return;
            case 1: {
                OneDmClient target = activity.fallbackTask;
                DownloadOperations client = app.downloadClient;
                OperationRecord operation = client.createOperation(activity.getString(R.string.op_grant), target);
                // Nobody attaches to the record, so its answer reaches the screen as a snackbar.
                target.sendActivityRequest(activity, 1L, new ResultCallback(client, 5, operation));
                return;
            }
            case 2:
                new AddTaskFragment().show(activity.getSupportFragmentManager(), "add");
                return;
            default: {
                String[] names = new String[8];
                checked = new boolean[8];
                for (int i = 0; i < 8; i++) {
                    names[i] = CompatUtils.describeState(i + 1);
                    checked[i] = (activity.customFilter & (1 << (i + 1))) != 0;
                }
                new MaterialAlertDialogBuilder(activity)
                        .setTitle(R.string.filter_custom)
                        .setMultiChoiceItems(names, checked, this)
                        .setPositiveButton(android.R.string.ok, this)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            }
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }

    /** OK: the chosen states become the custom filter, which is shown at once. */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int filter = 0;
        for (int i = 0; i < 8; i++) {
            if (checked[i]) {
                filter |= 1 << (i + 1);
            }
        }
        MainActivity activity = this.activity;
        activity.customFilter = filter;
        activity.customFilterOn = true;
        activity.listState.filter = filter;
        activity.loadDownloads(false);
    }
}
