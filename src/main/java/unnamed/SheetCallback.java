/*
 * Handles the picker's result for a torrent file. It registers a copy operation, attaches the
 * fragment to it, then copies the file on the io executor. The id goes into copyOperation before
 * the UI refresh, which is why submit shows the copying message while the copy runs.
 */
package unnamed;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import idm.internet.download.manager.sdk.demo.DemoApp;
import idm.internet.download.manager.sdk.demo.R;

import java.io.File;
import java.io.IOException;

/**
 * The document picker's answer: the picked torrent is copied to a staging file on the io executor
 * by a copy operation, whose payload is the copy (null when it could not be read or is too large).
 */
public final class SheetCallback implements ActivityResultCallback<Uri> {
    public final AddTaskFragment host;

    public SheetCallback(AddTaskFragment host) {
        this.host = host;
    }

    @Override
    public final void onActivityResult(Uri uri) {
        if (uri == null) {
            // A cancelled picker changes nothing, and copyOperation keeps its value.
            return;
        }
        DemoApp app = host.app;
        DownloadOperations operations = app.downloadClient;
        OperationRecord record = operations.createOperation(host.getString(R.string.op_copy),
                app.resolveAppTarget(app.preferredOrder));
        host.copyOperation = record.id;
        host.updateUi();
        // The fragment is attached before the copy starts, so it cannot miss the update.
        operations.attach(record, host);
        app.ioExecutor.execute(() -> {
            File copy;
            try {
                // Read or permission failures leave the payload null.
                copy = CompatUtils.copyTorrentToStaging(app, uri);
            } catch (IOException | SecurityException exception) {
                copy = null;
            }
            record.payload = copy;
            // Publishes the finished operation from the io thread.
            operations.update(record);
        });
    }
}
