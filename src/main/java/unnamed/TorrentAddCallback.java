/*
 * Wraps a torrent add's callback. From the answer's codes it decides whether the staged file can
 * go, and if so it schedules the deletion on the worker executor. It then always forwards the
 * answer.
 */
package unnamed;

import idm.internet.download.manager.sdk.demo.DemoApp;

import java.io.File;

/**
 * Passes a torrent add's answer on, and deletes the staged copy when no retry can need it: the
 * sheet went away during the add (abandoned), or nothing in the answer may be sent again.
 */
public final class TorrentAddCallback implements CompletionCallback {
    public final OperationRecord operation;
    public final DemoApp app;
    public final SubmissionState submission;
    public final ResultCallback callback;

    public TorrentAddCallback(OperationRecord operation, DemoApp app, SubmissionState submission, ResultCallback callback) {
        this.operation = operation;
        this.app = app;
        this.submission = submission;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Result result) {
        boolean retry = AddTaskFragment.isRetryable(result.code);
        // One retryable item code is enough to keep the file; with no item codes, only the
        // top-level code decides.
        for (int code : result.itemCodes) {
            retry |= AddTaskFragment.isRetryable(code);
        }
        if (operation.abandoned || !retry) {
            app.workerExecutor.execute(new DispatchRunnable(2, new File(submission.torrent)));
        }
        callback.onComplete(result);
    }
}
