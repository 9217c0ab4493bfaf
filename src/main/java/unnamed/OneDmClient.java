/*
 * Sends download commands aimed at one or two accepted package names through one shared
 * OneDmScheduler. create checks the package list, lazily builds the scheduler under a lock and
 * asks it for a client bound to that list. Each send method first reserves one of the scheduler's
 * pending slots with acquireSlot. It then builds a DownloadTaskParams tagged with a request type
 * and passes it to dispatch, which queues the task and starts a drain only when none is marked as
 * running. Paths that drop a request after reserving its slot return the slot with
 * decrementPending before rethrowing or posting a result to the scheduler's main handler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public final class OneDmClient {

    /**
     * Owns the lock, the pending count, the queue, the main handler and the executors used by
     * every method here.
     */
    public final OneDmScheduler sdk;

    /**
     * Passed to every task; registerListener also joins it with commas to form a map key.
     */
    public final String[] packageNames;

    public OneDmClient(OneDmScheduler scheduler, String[] targets) {
        sdk = scheduler;
        packageNames = targets;
    }

    /**
     * Returns the key upper-cased in ASCII, or null if the key is null, empty, longer than 64
     * characters, or holds anything other than letters, digits, underscore and hyphen. For
     * example, "ab-1" gives "AB-1" and "a b" gives null.
     */
    public static String normalizeKey(String key) {
        if (key == null || key.isEmpty() || key.length() > 64) return null;

        char[] normalized = new char[key.length()];
        for (int i = 0; i < normalized.length; i++) {
            char c = key.charAt(i);
            if (c >= 'a' && c <= 'z') c -= 'a' - 'A';
            else if ((c < 'A' || c > 'Z') && (c < '0' || c > '9') && c != '_' && c != '-') {
                return null;
            }

            normalized[i] = c;
        }

        return new String(normalized);
    }

    /**
     * Copies the fields and headers into a new request, trimming the url, path and name; dropUrl
     * gives an empty url. An empty id is replaced by a new upper-case random UUID.
     */
    public static DownloadRequest copyRequest(DownloadRequest source, boolean dropUrl) {
        ArrayList<String> keys = source.headerNames;

        DownloadRequest clone = new DownloadRequest(dropUrl ? "" : trimOrEmpty(source.url));

        String fileDir = source.path.trim();
        clone.path = fileDir == null ? "" : fileDir;
        clone.flags = source.flags;

        String fileName = source.name.trim();
        clone.name = fileName == null ? "" : fileName;
        clone.mode = source.mode;
        
        clone.category = source.category;

        clone.priority = source.priority;
        clone.limit = source.limit;
        clone.timeout = source.timeout;

        // Headers are copied by index, so headerValues must be at least as long as headerNames.
        for (int i = 0, size = keys.size(); i < size; i++) {
            clone.addHeader(keys.get(i), source.headerValues.get(i));
        }

        String id = source.id;
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
        }

        clone.id = id != null ? id : "";
        return clone;
    }

    /**
     * Codes 0 to 3, 100 to 118 and 200 to 204 each have a fixed message; any other value gets a
     * message built by Messages.formatCode from the code.
     */
    public static String describeCode(int code) {
        switch (code) {
            case 0:
                return "OK";

            case 1:
                return "Accepted; 1DM is carrying it out";
            case 2:
                return "Saved; not started";
            case 3:
                return "Delivered in parts";

            case 100:
                return "Not connected to 1DM";
            case 101:
                return "Permission not granted";
            case 102:
                return "The user blocked this app's requests in 1DM";
            case 103:
                return "Download not found";
            case 104:
                return "Invalid argument";
            case 105:
                return "Not possible in the download's current state";
            case 106:
                return "Already exists";
            case 107:
                return "1DM needs access to the folder";
            case 108:
                return "Invalid folder";
            case 109:
                return "File not found";
            case 110:
                return "File access denied";
            case 111:
                return "Other apps are turned off in 1DM's settings";
            case 112:
                return "1DM is busy; try again";
            case 113:
                return "Too many requests; try again later";
            case 114:
                return "Not supported";
            case 115:
                return "1DM could not run the command now";
            case 116:
                return "Internal error";
            case 117:
                return "Too large";
            case 118:
                return "Cancelled";

            case 200:
                return "1DM is not installed";
            case 201:
                return "1DM needs an update";
            case 202:
                return "1DM did not answer in time";
            case 203:
                return "The connection to 1DM was lost";
            case 204:
                return "This app's 1DM SDK is too old for the installed 1DM";
            default:
                return Messages.formatCode("Unknown code ", code);
        }
    }

    /**
     * Reports through Flags.report and returns null unless the list holds one or two of the two
     * accepted names, with no repeat. One accepted name passes; the same name twice fails at the
     * equality check; three names fail the length check.
     */
    public static OneDmClient create(Context app, String... packageNames) {
        Context context = app;

        boolean isSupported =
                packageNames.length == 1 || packageNames.length == 2;
        for (int i = 0; isSupported && i < packageNames.length; i++) {
            String pkg = packageNames[i];
            isSupported =
                    "idm.internet.download.manager".equals(pkg) || "idm.internet.download.manager.plus".equals(pkg);
        }

        // Two entries must name different apps.
        if (isSupported && packageNames.length == 2) {
            isSupported = !packageNames[0].equals(packageNames[1]);
        }

        if (!isSupported) {
            Flags.report("The order holds OneDm.APP_1DM_PLUS and OneDm.APP_1DM, in either order, or one of them");
            return null;
        }

        // The unlocked read skips the lock once the scheduler exists, and the second read under
        // instanceLock stops two threads from each creating one.
        OneDmScheduler schedulerSdk = OneDmScheduler.instance;
        if (schedulerSdk == null) {
            synchronized (OneDmScheduler.instanceLock) {
                schedulerSdk = OneDmScheduler.instance;

                if (schedulerSdk == null) {
                    // Prefers the application context, so the shared scheduler keeps no Activity
                    // alive; falls back to the given context if that is null.
                    Context appContext = app.getApplicationContext();
                    schedulerSdk =
                            (OneDmScheduler.instance = new OneDmScheduler(appContext != null ? appContext : context));
                }
            }
        }

        // Passes a copy, so later writes to the caller's array do not reach the client.
        return schedulerSdk.groupFor(packageNames.clone());
    }

    /**
     * True only when every bit of a non-zero mask is set; a zero mask gives false. For example,
     * flags 0b110 with mask 0b100 gives true, and with mask 0b101 gives false.
     */
    public static boolean hasFlags(long flags, long mask) {
        return mask != 0 && (flags & mask) == mask;
    }

    public static void checkCallback(CompletionCallback callback) {
        if (callback == null) {
            Flags.report("No callback");
        }
    }

    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * A size above 61440 becomes a one-item DownloadGroup sent as type 17 with its part count, so
     * 61441 takes this path and 61440 does not. Smaller requests go as type 1 carrying the request
     * itself, keyed by the normalized id, which is null if the id fails normalizeKey.
     */
    public final DownloadTaskParams buildRequest(DownloadRequest request, int size, boolean isBatch) {
        String[] types = packageNames;
        DownloadGroup r;
        if (size > 61440) {
            r =
                    new DownloadGroup(
                            new DownloadRequest[] {request}, true, isBatch);
            DownloadTaskParams task = new DownloadTaskParams(17, types);
            task.group = r;
            task.partCount = r.partCount;
            return task;
        }

        DownloadTaskParams task = new DownloadTaskParams(1, types);
        task.request = request;
        task.setKey(normalizeKey(request.id));
        return task;
    }

    /**
     * Listeners for the same package list share one list in pendingRequests. Only the call that
     * creates that list, which is decided under the lock, starts a MultiTask; later calls just add
     * themselves to the list.
     */
    public final void registerListener(LongValueListener listener) {
        OneDmScheduler schedulerSdk = sdk;
        String[] types = packageNames;
        String group = TextUtils.join(",", types);
        boolean newInstance;

        synchronized (schedulerSdk.lock) {
            ArrayList<LongValueListener> requests =
                    (ArrayList<LongValueListener>) schedulerSdk.pendingRequests.get(group);

            newInstance = requests == null;
            if (newInstance) {
                requests = new ArrayList<>(2);
                schedulerSdk.pendingRequests.put(group, requests);
            }

            requests.add(listener);
        }

        // The executor is called after the lock is released.
        if (!newInstance) return;

        MultiTask task = new MultiTask(schedulerSdk, types, group, 3);
        schedulerSdk.intakeExecutor.execute(task);
    }

    /**
     * When no slot is free, acquireSlot posts the error to the listener and nothing is dispatched.
     */
    public final void requestStatus(long id, LongResultListener listener) {
        if (!acquireSlot(null, listener)) return;

        String[] types = packageNames;
        DownloadTaskParams task = new DownloadTaskParams(11, types);
        task.offset = id;
        task.progressReporter = listener;

        dispatch(task);
    }

    /**
     * The value also serves as the task's key after normalizeKey, so a value that fails
     * normalization leaves the key null.
     */
    public final void sendStringRequest(int requestType, String value, boolean clearData, CompletionCallback callback) {
        checkCallback(callback);

        boolean hasEnoughSpace = acquireSlot(callback, null);
        if (!hasEnoughSpace) return;

        String[] types = packageNames;
        DownloadTaskParams task = new DownloadTaskParams(requestType, types);
        task.fileName = value;
        task.keepPartial = clearData;
        task.setKey(normalizeKey(value));
        task.notifier = callback;

        dispatch(task);
    }

    public final void sendListRequest(int requestType, ArrayList<DownloadRequest> data, boolean isBatch, ResultCallback callback) {
        boolean hasSlot = acquireSlot(callback, null);
        if (!hasSlot || rejectIfNotReady(false, callback)) return;

        ChunkSequence chunks;

        try {
            // Runs after the slot is taken, so an exception from it must release the slot before
            // it propagates.
            chunks = ChunkSequence.of(data);
        } catch (RuntimeException failure) {
            sdk.decrementPending();
            throw failure;
        }

        String[] types = packageNames;
        DownloadTaskParams task = new DownloadTaskParams(requestType, types);

        task.keepPartial = isBatch;
        task.sequence = chunks;
        task.partCount = chunks.partCount;
        task.notifier = callback;

        dispatch(task);
    }

    /**
     * With allowEmpty false, it does nothing and returns false. With true, it releases the
     * caller's slot, posts code 104 to the callback on the main handler and returns true so the
     * caller stops.
     */
    public final boolean rejectIfNotReady(boolean allowEmpty, CompletionCallback callback) {
        if (!allowEmpty) return false;

        OneDmScheduler schedulerSdk = sdk;
        schedulerSdk.decrementPending();
        ResumeTask task = new ResumeTask(104, 4, callback);
        schedulerSdk.mainHandler.post(task);
        return true;
    }

    /**
     * The activity is held only weakly by the queued task, and no slot is taken.
     */
    public final void bindActivity(Activity activity) {
        WeakReference<Activity> ref = new WeakReference<>(activity);

        OneDmScheduler schedulerSdk = sdk;
        MultiTask task = new MultiTask(schedulerSdk, packageNames, ref, 4);

        schedulerSdk.intakeExecutor.execute(task);
    }

    /**
     * Stamps the task with this client, then queues it and sets draining under the lock. Only a
     * caller that finds draining false starts a DrainTask; the others just enqueue.
     */
    public final void dispatch(DownloadTaskParams message) {
        OneDmScheduler schedulerSdk = sdk;
        DownloadTaskParams task = message;

        task.statusSource = this;
        DownloadTask standardTask = new DownloadTask(task);

        boolean alreadyProcessing;
        synchronized (schedulerSdk.lock) {
            schedulerSdk.pendingQueue.add(standardTask);
            alreadyProcessing = schedulerSdk.draining;
            schedulerSdk.draining = true;
        }

        if (!alreadyProcessing) {
            schedulerSdk.intakeExecutor.execute(new DrainTask(schedulerSdk, 0));
        }
    }

    /**
     * Builds a copy holding only the trimmed url, the trimmed name and the headers. If
     * checkResultCode rejects its estimated size, nothing is dispatched; otherwise the copy goes
     * as type 6, keyed by the normalized url.
     */
    public final void sendAddRequest(String url, DownloadRequest request, boolean isBatch, CompletionCallback callback) {
        DownloadRequest body;
        ArrayList<String> headerKeys = request.headerNames;
        String address;
        DownloadTaskParams r;

        checkCallback(callback);

        boolean hasEnoughSlot = acquireSlot(callback, null);
        if (!hasEnoughSlot) return;

        boolean canAppend = false;
        if (!rejectIfNotReady(canAppend, callback)) {

            try {
                address = trimOrEmpty(request.url);
                body = new DownloadRequest(address);
                String title = request.name;
                body.name = title.trim();

                for (int i = 0, size = headerKeys.size(); i < size; i++) {
                    String key = headerKeys.get(i);
                    String value = request.headerValues.get(i);

                    body.addHeader(key, value);
                }
            } catch (RuntimeException failure) {
                // Releases the slot taken above, so a failed copy does not leave a slot reserved.
                sdk.decrementPending();
                throw failure;
            }

            // True here means the request was rejected as too large and has already been answered.
            canAppend = checkResultCode(body.estimatedSize(), null, callback);

            if (!canAppend) {
                String[] packages = packageNames;

                r = new DownloadTaskParams(6, packages);
                r.fileName = url;
                r.request = body;
                r.keepPartial = isBatch;
                r.setKey(normalizeKey(url));
                r.notifier = callback;

                dispatch(r);
            }
        }
    }

    public final void sendActivityRequest(Activity activity, long id, ResultCallback callback) {
        // The activity is registered before the slot check, so it is registered even when the
        // queue is full.
        sdk.registerLifecycle(activity);
        boolean hasEnoughSlot = acquireSlot(callback, null);

        if (hasEnoughSlot) {
            DownloadTaskParams message = new DownloadTaskParams(10, packageNames);

            message.offset = id;
            message.listenerRef = activity;
            message.notifier = callback;
            dispatch(message);
        }
    }

    public final void sendTargetRequest(Activity proxy, String value, ResultCallback callback) {
        // Same flow as sendActivityRequest, with a string value in place of an id.
        sdk.registerLifecycle(proxy);
        boolean hasEnoughSlot = acquireSlot(callback, null);

        if (hasEnoughSlot) {
            DownloadTaskParams action = new DownloadTaskParams(9, packageNames);
            action.url = value;
            action.listenerRef = proxy;
            action.notifier = callback;

            dispatch(action);
        }
    }

    /**
     * At most 128 requests may be outstanding, and every true must later be balanced by
     * decrementPending. When full, a callback receives 112 and otherwise the listener receives 0.
     */
    public final boolean acquireSlot(CompletionCallback callback, LongResultListener listener) {
        int value;
        OneDmScheduler scheduler = sdk;

        synchronized (scheduler.lock) {
            // The check and the increment happen under one lock, so two callers cannot both take
            // the last free slot.
            boolean hasRoom = scheduler.pendingCount < 128;

            if (hasRoom) {
                value = scheduler.pendingCount;
                scheduler.pendingCount = value + 1;
                return true;
            }
        }

        // The failure is posted rather than called directly, so it runs on the main handler's
        // thread after this method has returned false.
        if (callback != null) {
            value = 4;
            ResumeTask runnable = new ResumeTask(112, value, callback);
            scheduler.mainHandler.post(runnable);
        } else {
            int errorCode = 13;
            DispatchRunnable errorReporter = new DispatchRunnable(errorCode, listener);
            scheduler.mainHandler.post(errorReporter);
        }

        return false;
    }

    /**
     * Rejects sizes above 278528 by releasing the caller's slot and posting code 117, with
     * customMessage when one is given. Returns true on rejection and false otherwise, so 278528
     * passes and 278529 is rejected.
     */
    public final boolean checkResultCode(int size, String customMessage, CompletionCallback callback) {
        if (size <= 278528) {
            return false;
        }

        OneDmScheduler scheduler = sdk;
        scheduler.decrementPending();

        Result response;
        if (customMessage != null) {
            response = new Result();
            response.code = 117;
            response.message = customMessage;
        } else {
            response = Result.fromCode(117);
        }

        CallbackTask task = new CallbackTask(callback, response, 1);
        scheduler.mainHandler.post(task);
        return true;
    }
}
