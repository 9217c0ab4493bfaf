/*
 * Checks a staged torrent in three steps. run tests the file and asks the client for the granted
 * mask. onResult stores the mask and, when adding is allowed and a folder is given, sends a kind 8
 * request for that folder. onComplete stores the folder answer. The only output is
 * operations.update on the same check record.
 */
package unnamed;

import idm.internet.download.manager.sdk.demo.DemoApp;

import java.io.File;

/**
 * Checks a staged torrent before it is added: the file is still there (else payload FALSE), the
 * granted permissions (flags; adding needs bit 2), and the folder when one is given (result, else
 * null). Then the check record is updated.
 */
public final class TorrentCheckTask implements Runnable, LongResultListener, CompletionCallback {
    public final File source;
    public final DemoApp app;
    public final DownloadOperations operations;
    public final OperationRecord check;
    public final OneDmClient client;
    public final String folder;

    public TorrentCheckTask(File source, DemoApp app, DownloadOperations operations, OperationRecord check,
            OneDmClient client, String folder) {
        this.source = source;
        this.app = app;
        this.operations = operations;
        this.check = check;
        this.client = client;
        this.folder = folder;
    }

    @Override
    public final void run() {
        // A staged file that is gone stops the check before any request is sent.
        if (!source.isFile()) {
            check.payload = Boolean.FALSE;
            operations.update(check);
            return;
        }
        client.requestStatus(2L, this);
    }

    /** The granted mask. */
    @Override
    public final void onResult(long granted) {
        check.flags = granted;
        // An empty folder string counts as no folder, so the folder step is skipped.
        if (!OneDmClient.hasFlags(granted, 2L) || folder == null || folder.isEmpty()) {
            operations.update(check);
            return;
        }
        if (client.acquireSlot(this, null)) {
            DownloadTaskParams message = new DownloadTaskParams(8, client.packageNames);
            message.url = folder;
            // This task is the notifier, so the folder answer comes back to onComplete.
            message.notifier = this;
            client.dispatch(message);
        }
    }

    /** The folder check. */
    @Override
    public final void onComplete(Result result) {
        check.result = result;
        operations.update(check);
    }
}
