/*
 * Routes a finished Result by kind. Kinds 3 and 4 resume a guided add through its
 * ActivityLoadCallback. Any other kind copies the outcome into an OperationRecord and passes the
 * record to DownloadOperations.update.
 */
package unnamed;

/**
 * CompletionCallback by kind: 3 and 4 carry the answers of ActivityLoadCallback's prompt and
 * folder steps back to it; 5 stores the Result in the app's OperationRecord.
 */
public final class ResultCallback implements CompletionCallback {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public ResultCallback(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void onComplete(Result result) {
        switch (kind) {
            case 3:
            case 4: {
                // The prompt (3) or the folder step (4) of a guided add: items it fixed are sent
                // again, otherwise the next step runs.
                ActivityLoadCallback callback = (ActivityLoadCallback) owner;
                DownloadGroup group = callback.task.group;
                // A failed step is not retried: the callback moves on to its next step instead.
                if (!result.isSuccess()) {
                    callback.resolveNextStep();
                    break;
                }
                // Kind 3 receives the item indices directly in arg, while kind 4 gets them from
                // the items refused for the request's folder.
                int[] items = kind == 3 ? (int[]) arg : group.refusedFor(((PendingRequest) arg).folder);
                // Each of those requests takes the folder from the reply before the group
                // acknowledges them and the task restarts.
                if (kind == 4) for (int item : items) group.requests[item].path = result.folder;
                group.acknowledge(items, result);
                callback.restartTask();
                break;
            }
            default: {
                OperationRecord record = (OperationRecord) arg;
                record.result = result;
                // value is copied into code even when the call failed, so a reader must check
                // failed before trusting code.
                record.code = result.value;
                record.failed = !result.isSuccess();
                ((DownloadOperations) owner).update(record);
                break;
            }
        }
    }
}
