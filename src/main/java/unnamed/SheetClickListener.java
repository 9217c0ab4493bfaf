/*
 * Handles every button on the add sheet through one listener chosen by action, reading inputs from
 * the AddTaskFragment host and starting work through the app's download client. Long-running work
 * follows one order: create an OperationRecord, store its id in a host field, call updateUi,
 * attach the host, then send; a nonzero id blocks a second start. Submit builds a SubmissionState
 * and TorrentRequestOptions from the form. Retry resends the stored submission, so its batch and
 * item ids go out again.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.EditText;

import idm.internet.download.manager.sdk.demo.DemoApp;
import idm.internet.download.manager.sdk.demo.R;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * One class serves several buttons. action 0 picks a torrent file, 1 checks the folder, 2 picks a
 * folder, 3 submits, 4 retries, and anything else runs the guidance step.
 */
public final class SheetClickListener implements View.OnClickListener {
    public final int action;
    public final AddTaskFragment host;

    @Override
    public final void onClick(View view) {
        // The submission kind for submit: 0 is one link unless a toggle picks another.
        int kind = 0;
        switch (action) {
            case 0:
                try {
                    // Both MIME types are offered, so a torrent saved as generic binary can still
                    // be picked. If no picker can open, the host shows a status message instead.
                    host.resultLauncher.launch(new String[]{"application/x-bittorrent", "application/octet-stream"});
                } catch (ActivityNotFoundException | SecurityException exception) {
                    host.status = host.getString(R.string.no_picker);
                    host.updateUi();
                }
                return;
            case 1:
                // Ignored while a folder check is in flight (nonzero id) or the app is not ready.
                if (host.folderOperation != 0 || !host.app.ready) {
                    return;
                }
                DownloadOperations operations = host.app.downloadClient;
                OneDmClient group = host.app.resolveAppTarget(host.app.preferredOrder);
                OperationRecord record = operations.createOperation(host.getString(R.string.check_folder), group);
                // The id is stored and the earlier folder result cleared before updateUi, so the
                // UI shows the check as running.
                host.folderOperation = record.id;
                host.folderFor = null;
                host.folderEffective = false;
                host.updateUi();
                operations.attach(record, host);
                String text = AddTaskFragment.textOf(host.folderInput);
                // The callback is tied to this record, so the answer lands on the operation the
                // host is attached to.
                ResultCallback callback = new ResultCallback(operations, 5, record);
                // The message goes out only if the group grants a slot.
                if (group.acquireSlot(callback, null)) {
                    // Message kind 8 carries the folder text in its url field.
                    DownloadTaskParams message = new DownloadTaskParams(8, group.packageNames);
                    message.url = text;
                    message.notifier = callback;
                    group.dispatch(message);
                }
                return;
            case 2:
                // Opens the folder picker at the typed folder, with no submission and the flag
                // false.
                host.pickFolder(AddTaskFragment.textOf(host.folderInput), null, false);
                return;
            case 3:
                // Ignored while a submit is running or before the app is ready.
                if (host.isSubmitting() || !host.app.ready) {
                    return;
                }
                // Stays 0 when no known toggle is checked.
                int checkedRadioButtonId = host.kindToggle.getCheckedButtonId();
                if (checkedRadioButtonId == R.id.kind_many) {
                    kind = 2;
                } else if (checkedRadioButtonId == R.id.kind_torrent) {
                    kind = 3;
                } else if (checkedRadioButtonId == R.id.kind_pair) {
                    kind = 1;
                }
                // Links come from the multi-line box for many links, from nothing for a torrent,
                // and from the single-link box otherwise. Example: kind 1 reads linkInput here and
                // reads its audio link further down.
                String links = kind == 2 ? AddTaskFragment.textOf(host.linksInput) : kind == 3 ? "" : AddTaskFragment.textOf(host.linkInput);
                // Torrents need no link text; other kinds need non-empty input.
                if (kind == 3 || !links.isEmpty()) {
                    if (kind == 3) {
                        File file = host.torrentFile;
                        long j = host.copyOperation;
                        // A torrent needs a staged file and no copy in progress. The copying
                        // message wins when both apply. `kind` is reused as a string id only on
                        // this early return.
                        if (file == null || j != 0) {
                            kind = R.string.torrent_pick_first;
                            if (j != 0) {
                                kind = R.string.copying;
                            }
                            host.status = host.getString(kind);
                            host.updateUi();
                            return;
                        }
                    }
                    SubmissionState state = host.submission;
                    // The previous submission's staged file is deleted before it is replaced.
                    if (state != null && state.torrent != null) {
                        host.deleteFileAsync(new File(host.submission.torrent));
                    }
                    // The old submission is dropped before the new request is built.
                    host.setSubmission(null);
                    TorrentRequestOptions options = new TorrentRequestOptions();
                    options.name = AddTaskFragment.textOf(host.nameInput);
                    options.folder = AddTaskFragment.textOf(host.folderInput);
                    options.subfolder = AddTaskFragment.textOf(host.subfolderInput);
                    String connections = AddTaskFragment.textOf(host.connectionsInput);
                    try {
                        // Empty, non-numeric or overflowing input becomes 0.
                        options.connections = connections.isEmpty() ? 0 : Integer.parseInt(connections);
                    } catch (NumberFormatException ignored) {
                        options.connections = 0;
                    }
                    options.headers = AddTaskFragment.textOf(host.headersInput);
                    options.startPaused = host.startPausedSwitch.isChecked();
                    options.wifiOnly = host.wifiOnlySwitch.isChecked();
                    options.overwrite = host.overwriteSwitch.isChecked();
                    options.secure = host.secureSwitch.isChecked();
                    if (kind == 3) {
                        // Torrents never auto-start, whatever the switch says.
                        options.startPaused = true;
                    }
                    // Guided mode is off for torrents. The audio link is used only by kind 1, and
                    // the staged path only by kind 3.
                    SubmissionState request = new SubmissionState(kind, host.app.preferredOrder, kind != 3 && host.guidedSwitch.isChecked(), UUID.randomUUID().toString().toUpperCase(Locale.ROOT), links, kind == 1 ? AddTaskFragment.textOf(host.audioInput) : "", options, kind == 3 ? host.torrentFile.getPath() : null);
                    if (kind == 3) {
                        // The staged file now belongs to the submission, so a second click cannot
                        // reuse it.
                        host.torrentFile = null;
                    }
                    host.setSubmission(request);
                    // Guidance from an earlier answer is reset before the new send.
                    host.resetGuidance();
                    if (kind == 3) {
                        // Torrents start with a check; the other kinds are added directly.
                        host.startTorrentCheck(request);
                    } else {
                        host.submitAdd(request);
                    }
                }
                return;
            case 4:
                // Retry needs an existing submission, no submit in progress and a ready app.
                if (host.submission == null || host.isSubmitting() || !host.app.ready) {
                    return;
                }
                host.resetGuidance();
                // Retry takes the same path as the first send, chosen by the stored kind.
                if (host.submission.kind == 3) {
                    host.startTorrentCheck(host.submission);
                } else {
                    host.submitAdd(host.submission);
                }
                return;
            default:
                if (!host.app.ready) {
                    return;
                }
                Activity activity = host.requireActivity();
                OneDmClient oneDmClient;
                SubmissionState state = host.submission;
                // The target app follows the submission's saved order, so guidance acts on the app
                // that received the add; with no submission, the current preference is used.
                oneDmClient = state != null ? host.app.resolveAppTarget(state.order) : host.app.resolveAppTarget(host.app.preferredOrder);
                // Only modes 1 to 4 do anything.
                int order = GuidanceTable.modeOf(host.guidance);
                if (order != 1) {
                    if (order != 2) {
                        if (order != 3) {
                            if (order == 4) {
                                AppActions.open(activity, state != null ? state.order : host.app.preferredOrder);
                            }
                        } else {
                            oneDmClient.bindActivity(activity);
                        }
                    } else {
                        SubmissionState example = host.submission;
                        String home = host.guidanceFor;
                        // The submission is passed only if its batch is the one the
                        // guidance was computed for.
                        example = example != null && example.batch.equals(home) ? example : null;
                        // The folder and the effective flag come from the guidance state.
                        host.pickFolder(host.guidanceFolder, example, example != null && host.guidanceEffective);
                    }
                } else if (host.guideOperation == 0) {
                    DownloadOperations downloadClient = host.app.downloadClient;
                    OperationRecord grant = downloadClient.createOperation(host.getString(R.string.op_grant), oneDmClient);
                    host.guideOperation = grant.id;
                    host.updateUi();
                    downloadClient.attach(grant, host);
                    // guidanceMask selects what is requested, and the answer reaches the grant
                    // record.
                    oneDmClient.sendActivityRequest(activity, host.guidanceMask, new ResultCallback(downloadClient, 5, grant));
                }
        }
    }

    /**
     * action picks the branch in onClick, so each button gets its own instance.
     */
    public SheetClickListener(AddTaskFragment fragment, int i) {
        this.action = i;
        this.host = fragment;
    }
}
