/*
 * Runs deferred work for several screens, chosen by kind. Kinds 0, 1, 3 and 6 first compare value
 * with the screen's start counter and check its started or visible flag. A task posted for an
 * earlier start, or one that runs after the screen stopped, therefore does nothing. When the task
 * is current, the screen re-attaches its known OperationRecords through DownloadOperations and
 * refreshes its views. Kinds 4 and 5 pass value on as a code.
 */
package unnamed;

import idm.internet.download.manager.sdk.demo.AccessActivity;
import idm.internet.download.manager.sdk.demo.DemoApp;
import idm.internet.download.manager.sdk.demo.MainActivity;
import idm.internet.download.manager.sdk.demo.R;
import idm.internet.download.manager.sdk.demo.SettingsActivity;

/** A runnable with a kind; value is a code, a reason or a start count, target what it acts on. */
public final class ResumeTask implements Runnable {
    public final int value;
    public final int kind;
    public final Object target;

    public ResumeTask(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // A kind with no case, such as 2, does nothing.
        switch (kind) {
            case 0: {
                // AccessActivity: re-attach after a start, if this start is still the current one.
                AccessActivity activity = (AccessActivity) target;
                // A generation mismatch means the activity was started again after this was
                // posted, which the started flag alone cannot tell apart.
                if (value != activity.generation || !activity.started) break;
                DownloadOperations operations = activity.app.downloadClient;
                // When peek finds no record for the id, nothing is attached for it.
                OperationRecord check = operations.peek(activity.pendingCheckId);
                if (check != null) operations.attach(check, activity);
                OperationRecord request = operations.peek(activity.pendingRequestId);
                if (request != null) operations.attach(request, activity);
                // Buttons are refreshed after attaching, so they reflect the re-attached
                // operations.
                activity.updateButtons();
                break;
            }
            case 1: {
                // AddTaskFragment: re-observe after a start, if this start is still the current one.
                AddTaskFragment sheet = (AddTaskFragment) target;
                if (value != sheet.startCount || !sheet.started) break;
                DownloadOperations operations = sheet.app.downloadClient;
                // Without a submission the id is 0, and it goes through the same peek and null
                // check as the other ids.
                long[] ids = {sheet.copyOperation, sheet.checkOperation, sheet.folderOperation, sheet.guideOperation,
                        sheet.submission != null ? sheet.submission.operation : 0L};
                for (long id : ids) {
                    OperationRecord record = operations.peek(id);
                    if (record != null) operations.attach(record, sheet);
                }
                // The sheet is redrawn once, after every operation that still exists has been
                // attached.
                sheet.updateUi();
                break;
            }
            case 3: {
                // MainActivity: connect step, if this start is still the current one.
                MainActivity activity = (MainActivity) target;
                if (value != activity.startCount || !activity.started) break;
                DemoApp app = activity.app;
                DownloadOperations operations = app.downloadClient;
                // The activity becomes the listener owner before anything below can deliver a
                // result.
                operations.listenerOwner = activity;
                OneDmClient task = app.resolveAppTarget(app.preferredOrder);
                activity.observedTask = task;
                // The observed and fallback clients both start as the client resolved for the
                // preferred order.
                activity.fallbackTask = task;
                // The add side of what onStop removes; the observer is acquired on the host's
                // pipeline once the read below has found the host.
                task.sdk.register(task, activity.observer);
                // All bits of the mask are set and a snapshot is awaited, so the next full list
                // replaces the old state.
                activity.listState.accessMask = -1L;
                activity.listState.awaitingSnapshot = true;
                // statusCode is reset to -1 before the availability request below is made.
                activity.statusCode = -1;
                OperationRecord status = operations.createOperation(activity.getString(R.string.op_availability), task);
                activity.statusRequestId = status.id;
                operations.attach(status, activity);
                task.registerListener(new LongValueListener(operations, status));
                activity.loadDownloads(false);
                activity.updateStatus();
                // Results that finished while no screen owned them are shown now.
                operations.deliverQueued();
                break;
            }
            case 4:
                ((CompletionCallback) target).onComplete(Result.fromCode(value));
                break;
            // value is passed straight on as the typeface failure reason.
            case 5:
                ((CompatUtils) target).onTypefaceFailed(value);
                break;
            case 6: {
                // SettingsActivity: show the log after a start, if this start is still the current one.
                SettingsActivity activity = (SettingsActivity) target;
                // The settings screen checks visible rather than started as its gate.
                if (value != activity.startCount || !activity.visible) break;
                // The screen takes the store's listener slot before refreshLog draws the current
                // log.
                activity.app.store.listener = activity;
                activity.refreshLog();
                break;
            }
        }
    }
}
