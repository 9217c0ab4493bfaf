/*
 * Turns a ResultReceiver callback, run on the owner's main handler, into a Result for a
 * DownloadTask. The request and previous result are cleared on the first call, so any later call
 * returns at once. Code 3 re-submits a copy of the request instead of answering. Other codes map
 * to Result codes: folder results for ordinary requests and permission results for type 10.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.lang.ref.Reference;

// Receives the outcome of a request and delivers it to the request once.
public final class ResultCallbackReceiver extends ResultReceiver {

    public final DownloadScheduler owner;
    public DownloadTask request;
    public Result result;

    public ResultCallbackReceiver(DownloadScheduler owner, DownloadTask request, Result result) {
        super(owner.env.mainHandler);
        this.owner = owner;
        this.request = request;
        this.result = result;
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle data) {
        DownloadTask request = this.request;
        Result previous = this.result;
        if (request == null) {
            return;
        }
        this.request = null;
        this.result = null;
        DownloadScheduler owner = this.owner;
        // Result code 3 re-submits a copy of the request once.
        if (resultCode == 3 && !request.waiting) {
            DownloadTaskParams message = new DownloadTaskParams(request.type, request.headers);
            message.tags = request.tags;
            message.request = request.request;
            message.fileName = request.fileName;
            message.keepPartial = request.keepPartial;
            message.url = request.url;
            message.offset = request.offset;
            message.uri = request.uri;
            Reference reference = request.listenerRef;
            message.listenerRef = reference != null ? (Activity) reference.get() : null;
            message.notifier = request.notifier;
            message.progressReporter = request.progressReporter;
            message.statusSource = request.statusSource;
            DownloadTask duplicate = new DownloadTask(message);
            // The copy is marked waiting, so a later code 3 for it falls through to the normal
            // result path instead of copying again.
            duplicate.waiting = true;
            boolean finished = request.finished;
            duplicate.finished = finished;
            // A finished original hands its copy to addPinned; otherwise the copy is queued
            // through submit.
            if (finished) {
                owner.addPinned(duplicate);
            } else {
                owner.submit(duplicate);
            }
            return;
        }
        // Data counts only for code 1 with a Bundle whose own resultCode is Activity.RESULT_OK
        // (-1).
        boolean hasData = resultCode == 1 && data != null;
        boolean hasFolder = hasData && data.getInt("resultCode", 0) == Activity.RESULT_OK;
        Result outcome;
        // Code 2 yields Result 116 for any request type.
        if (resultCode == 2) {
            outcome = Result.fromCode(116);
        } else if (request.type != 10) {
            String folder = hasData ? data.getString("folder") : null;
            if (hasFolder && folder != null) {
                outcome = new Result();
                outcome.code = 0;
                outcome.folder = folder;
            } else {
                outcome = new Result();
                outcome.code = 107;
                String path;
                String text = previous.folder;
                if (text == null) {
                    path = "";
                } else {
                    path = text;
                }
                outcome.folder = path;
            }
        } else if (hasFolder && data.containsKey("permissions")) {
            long permissions = data.getLong("permissions");
            // Permissions reach owner.position only under owner.lock and only while the request's
            // epoch equals owner.serial and phase is 2. A stale request still receives its result
            // but leaves the owner unchanged.
            synchronized (owner.lock) {
                if (request.epochValue == owner.serial && owner.phase == 2) {
                    owner.position = permissions;
                }
            }
            outcome = new Result();
            outcome.code = 0;
            outcome.value = permissions;
        } else {
            // Type 10 without usable permissions yields 101, echoing the previous result's message
            // and value.
            outcome = new Result();
            outcome.code = 101;
            outcome.message = previous.message;
            outcome.value = previous.value;
        }
        request.notifyResult(outcome);
    }
}
