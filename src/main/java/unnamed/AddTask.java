/*
 * Turns a submission into download requests on a worker thread. It first parses the header lines
 * and stops on the first bad one. It then collects the links for the kind, picks the positions to
 * send and builds one request per position with its id and options. When guided, it wraps the
 * receiver in a guide callback. It takes a slot on the client, builds the message for the kind and
 * dispatches it with its notifier and sink.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;

import idm.internet.download.manager.sdk.demo.DemoApp;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the requests of a submission and sends them (on the worker executor): one link (type 1,
 * id = batch; a group of one when guided), a link and its audio link or many links as one group
 * (type 17, ids batch-position), or the staged torrent file (type 2). positions, when not empty,
 * limits the items to those. A header line without a name is answered 104 without sending.
 */
public final class AddTask implements Runnable {
    public final SubmissionState submission;
    public final AddTaskFragment fragment;
    public final DemoApp app;
    public final CompletionCallback receiver;
    public final int[] positions;
    public final OneDmClient client;
    public final Activity activity;

    public AddTask(SubmissionState submission, AddTaskFragment fragment, DemoApp app, CompletionCallback receiver,
            int[] positions, OneDmClient client, Activity activity) {
        this.submission = submission;
        this.fragment = fragment;
        this.app = app;
        this.receiver = receiver;
        this.positions = positions;
        this.client = client;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SubmissionState submission = this.submission;
        int kind = submission.kind;
        // "Name: value", one per line.
        ArrayList<String[]> headers = new ArrayList<>();
        for (Object line : AddTaskFragment.splitLines(submission.options.headers)) {
            String header = (String) line;
            int colon = header.indexOf(':');
            // No colon gives -1, and a leading colon gives 0, so both "Referer x" and ": x" are
            // rejected.
            if (colon <= 0) {
                // The answer is posted to the main thread, and nothing is built or sent.
                app.mainHandler.post(new ResumeTask(104, 4, receiver));
                return;
            }
            // Splits at the first colon only, so "Cookie: a=b:c" gives the name "Cookie" and the
            // value "a=b:c".
            headers.add(new String[]{header.substring(0, colon).trim(), header.substring(colon + 1).trim()});
        }
        // Left untyped because splitLines returns a raw list; elements are cast to String where
        // the requests are built.
        ArrayList links = new ArrayList<>();
        if (kind == 2) {
            links = AddTaskFragment.splitLines(submission.text);
        } else {
            links.add(submission.text);
            if (kind == 1) {
                links.add(submission.audio);
            }
        }
        int[] sent = positions;
        // For example, three links and no positions give {0, 1, 2}.
        if (sent == null || sent.length == 0) {
            sent = new int[links.size()];
            for (int i = 0; i < sent.length; i++) {
                sent[i] = i;
            }
        }
        DownloadRequest[] requests = new DownloadRequest[sent.length];
        for (int i = 0; i < sent.length; i++) {
            DownloadRequest request = new DownloadRequest((String) links.get(sent[i]));
            // For example, batch "b7" at position 2 of kind 2 gets the id "b7-2", while kinds 0
            // and 3 use "b7" alone.
            request.id = kind == 0 || kind == 3 ? submission.batch : submission.batch + "-" + sent[i];
            // The same parsed header list is applied to every request.
            submission.options.applyTo(request, headers);
            requests[i] = request;
        }
        CompletionCallback callback = receiver;
        ActivityLoadCallback guide = null;
        if (submission.guided) {
            // The SDK runs the prompt steps (grant, folder) against the activity, then answers.
            guide = new ActivityLoadCallback(client.sdk, activity, receiver);
            callback = guide;
        }
        // When no slot is granted, nothing is dispatched.
        if (!client.acquireSlot(callback, null)) {
            return;
        }
        DownloadTaskParams message;
        if (kind == 3) {
            // Only the first request is sent, together with a file URI for the staged torrent
            // path.
            message = new DownloadTaskParams(2, client.packageNames);
            message.request = requests[0];
            message.uri = Uri.fromFile(new File(submission.torrent));
        } else if (kind == 0 && guide == null) {
            // An unguided single link goes as a plain request sized by its own estimate.
            message = client.buildRequest(requests[0], requests[0].estimatedSize(), false);
        } else {
            // The guided steps run on a group, so a guided single link goes as a group of one.
            DownloadGroup group = new DownloadGroup(requests, kind == 0, kind == 2);
            message = new DownloadTaskParams(17, client.packageNames);
            message.group = group;
            message.partCount = group.partCount;
        }
        // The notifier is the guide when guided and the receiver otherwise, and the sink is null
        // unless guided.
        message.notifier = callback;
        message.sink = guide;
        client.dispatch(message);
    }
}
