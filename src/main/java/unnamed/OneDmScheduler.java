/*
 * Routes download tasks to per-package pipelines. drainQueue takes the queued tasks and resolves
 * each task's list of candidate package names to an installed host and a status code. Tasks that
 * resolve with code 0 go to that package's DownloadScheduler, and every other outcome is posted to
 * the main thread. Clients are kept per joined name list and pipelines per package name, both
 * created lazily. Observer registrations are indexed by client and by observer, and move to a
 * pipeline once a request of their client reaches it. The maps, the pending queue and its counters
 * share one lock, and pipeline calls in drainQueue and reassignListeners run outside it.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class OneDmScheduler {
    public static final Object instanceLock = new Object();
    public static volatile OneDmScheduler instance;

    public final Context context;
    public final NamedExecutor intakeExecutor;
    public final NamedExecutor addExecutor;
    public final NamedExecutor commandExecutor;
    public final NamedExecutor drainExecutor;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Random random = new Random();
    public final Object lock = new Object();
    public final HashMap pipelinesByName = new HashMap();
    public final HashMap groupsByKey = new HashMap();
    public final ArrayDeque pendingQueue = new ArrayDeque();
    public final HashMap pendingRequests = new HashMap();
    public final IdentityHashMap listenersByGroup = new IdentityHashMap();
    public final IdentityHashMap ownersByKey = new IdentityHashMap();
    public final WeakHashMap weakCallbacks = new WeakHashMap();
    /**
     * Count of tasks not yet handled by drainQueue; it drops by one per task, under lock.
     */
    public int pendingCount;
    /**
     * Raised by register, and whenever reassignListeners moves a registration away from a
     * different pipeline. It is volatile, so it can be read without the lock.
     */
    public volatile int staleCount;
    /**
     * Cleared by drainQueue only under lock, and only after it finds the queue empty.
     */
    public boolean draining;
    public boolean lifecycleRegistered;

    public OneDmScheduler(Context context) {
        this.context = context;
        this.intakeExecutor = createExecutor("OneDm-intake", 1);
        this.addExecutor = createExecutor("OneDm-add", 1);
        this.commandExecutor = createExecutor("OneDm-command", 2);
        this.drainExecutor = createExecutor("OneDm-drain", 1);
    }

    public static void drainQueue(OneDmScheduler resolver) {
        ArrayList batch;
        // The queue is copied and cleared under the lock, so tasks added during the run wait for a
        // later run and are not seen twice.
        synchronized (resolver.lock) {
            batch = new ArrayList(resolver.pendingQueue);
            resolver.pendingQueue.clear();
        }
        // Per-run caches keyed by the identity of the headers array, so tasks sharing one array
        // instance are resolved once. Example: three tasks on one array make one resolvePackage
        // call.
        IdentityHashMap names = new IdentityHashMap(4);
        IdentityHashMap pipelines = new IdentityHashMap(4);
        int end = batch.size();
        IdentityHashMap submitted = null;
        for (int i = 0; i < end; i++) {
            DownloadTask task = (DownloadTask) batch.get(i);
            ResolvedPackage resolved = (ResolvedPackage) names.get(task.headers);
            if (resolved == null) {
                resolved = resolver.resolveSafely(task.headers);
                names.put(task.headers, resolved);
                // Only a code 0 resolution gets a pipeline. Failed ones stay cached, so later
                // tasks with the same array fail without being resolved again.
                if (resolved.code == 0) {
                    pipelines.put(task.headers, resolver.pipelineFor(resolved.name));
                }
            }
            if (resolved.code == 0) {
                DownloadScheduler pipeline = (DownloadScheduler) pipelines.get(task.headers);
                pipeline.submit(task);
                if (task.statusSource != null) {
                    if (submitted == null) {
                        submitted = new IdentityHashMap(2);
                    }
                    // put returns null only the first time a client is seen, so each client's
                    // listeners are reassigned at most once per run.
                    if (submitted.put(task.statusSource, Boolean.TRUE) == null) {
                        resolver.reassignListeners(task.statusSource, pipeline);
                    }
                }
            } else {
                // A failure goes to the task's sink when it has one; otherwise it goes out as a
                // result built from the resolution code.
                ActivityLoadCallback callback = task.sink;
                if (callback != null) {
                    resolver.mainHandler.post(new DeliverJob(callback, task, resolved, 9));
                } else {
                    Result result = task.resolveResult(Result.fromCode(resolved.code));
                    resolver.mainHandler.post(new TimeoutJob(8, task, result, false));
                }
            }
            // Runs for both outcomes, so pendingCount falls by one for every task taken from the
            // queue.
            resolver.decrementPending();
        }
        boolean exhausted;
        // Tasks added after the snapshot leave the queue non-empty. In that case draining stays
        // true and another DrainTask is scheduled on the intake executor instead of ending the
        // run.
        synchronized (resolver.lock) {
            exhausted = resolver.pendingQueue.isEmpty();
            if (exhausted) {
                resolver.draining = false;
            }
        }
        if (!exhausted) {
            resolver.intakeExecutor.execute(new DrainTask(resolver, 1));
        }
    }

    public static NamedExecutor createExecutor(String str, int i) {
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        NamedThreadFactory namedThreadFactory = new NamedThreadFactory(str);
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // Core and maximum size are both i and the queue is unbounded, so at most i threads run
        // and extra work waits. allowCoreThreadTimeOut lets even core threads exit after 30 idle
        // seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(i, i, 30L, timeUnit, queue, namedThreadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return new NamedExecutor(str, threadPoolExecutor);
    }

    public static ResolvedPackage resolvePackage(PackageManager packageManager, String[] strArr) {
        String str = null;

        // The first installed package wins; builds whose version (mod 10000) is below 267 get code 201
        for (String name : strArr) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(name, 0);
                // getLongVersionCode exists from API 28, and the cast keeps only its low 32 bits;
                // older releases read the int field instead.
                int versionCode = Build.VERSION.SDK_INT >= 28 ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
                int code= 0;
                // Example: 20266 % 10000 = 266, which is below 267, so the code is 201; 10267
                // gives 267 and code 0.
                if (versionCode % 10000 < 267) {
                    code= 201;
                }
                return new ResolvedPackage(name, code);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        // Nothing installed: prefer the main app package if listed, else the first name
        for (String name : strArr) {
            if ("idm.internet.download.manager".equals(name)) {
                str = "idm.internet.download.manager";
            }
        }
        if (str == null) {
            // Code 200 is returned when no listed package is installed; an empty array throws
            // ArrayIndexOutOfBoundsException at this index.
            str = strArr[0];
        }
        return new ResolvedPackage(str, 200);
    }

    public final void reassignListeners(OneDmClient oneDmClient, DownloadScheduler pipeline) {
        ArrayList plans;
        // First pass, under the lock. Each registration that is neither already moving nor held by
        // this pipeline under a current id is marked updating and remembers its old owner and id.
        synchronized (lock) {
            ArrayList registrations = (ArrayList) listenersByGroup.get(oneDmClient);
            if (registrations == null) {
                return;
            }
            int endIndex = registrations.size();
            plans = null;
            for (int i = 0; i < endIndex; i++) {
                Registration tracker = (Registration) registrations.get(i);
                // Skipped when updating is set, so a registration that another run is still moving
                // is not moved twice.
                if (!(tracker.updating || (tracker.owner == pipeline && pipeline.isGeneration(tracker.id)))) {
                    tracker.updating = true;
                    tracker.previousOwner = tracker.owner;
                    tracker.previousId = tracker.id;
                    if (tracker.previousOwner != null && tracker.previousOwner != pipeline) {
                        staleCount++;
                    }
                    tracker.owner = pipeline;
                    if (plans == null) {
                        plans = new ArrayList(registrations.size());
                    }
                    plans.add(tracker);
                }
            }
        }
        // Second pass, without the lock: release from the old pipeline, acquire on the new one,
        // then store the new id under the lock.
        if (plans != null) {
            int endIndex = plans.size();
            for (int i = 0; i < endIndex; i++) {
                Registration tracker = (Registration) plans.get(i);
                if (!(tracker.previousOwner == null || tracker.previousOwner == pipeline)) {
                    tracker.previousOwner.release(tracker.handle, tracker.previousId);
                }
                int newSessionId = pipeline.acquire(tracker.handle);
                boolean immediateUnsubscribe;
                synchronized (lock) {
                    tracker.id = newSessionId;
                    tracker.previousOwner = null;
                    tracker.updating = false;
                    // If needsNotify is set by the time the new id is stored, the session just
                    // acquired is released again straight away.
                    immediateUnsubscribe = tracker.needsNotify;
                }
                if (immediateUnsubscribe) {
                    pipeline.release(tracker.handle, newSessionId);
                }
            }
        }
    }

    /**
     * Registers an observer of the client's host. reassignListeners acquires it on the pipeline
     * once a request of this client has found its host; MainActivity.onStop removes it.
     */
    public final void register(OneDmClient client, AccessStateUpdater observer) {
        Registration registration = new Registration(observer);
        synchronized (lock) {
            ArrayList bySource = (ArrayList) listenersByGroup.get(client);
            if (bySource == null) {
                bySource = new ArrayList(2);
                listenersByGroup.put(client, bySource);
            }
            bySource.add(registration);
            // Also indexed by observer, so one observer's registrations across all clients sit in
            // one list.
            ArrayList byObserver = (ArrayList) ownersByKey.get(observer);
            if (byObserver == null) {
                byObserver = new ArrayList(2);
                ownersByKey.put(observer, byObserver);
            }
            byObserver.add(registration);
            staleCount++;
        }
    }

    public final OneDmClient groupFor(String[] packageNames) {
        // The key is the names joined with commas in their given order, so the same names in
        // another order make a separate client.
        String str= TextUtils.join(",", packageNames);
        synchronized (lock) {
            OneDmClient oneDmClient= (OneDmClient) groupsByKey.get(str);
            if (oneDmClient == null) {
                oneDmClient= new OneDmClient(this, packageNames);
                groupsByKey.put(str, oneDmClient);
            }

            return oneDmClient;
        }
    }

    public final DownloadScheduler pipelineFor(String packageName) {
        // Created on first request under the lock, so the map holds one pipeline per package name.
        synchronized (lock) {
            DownloadScheduler pipeline = (DownloadScheduler) pipelinesByName.get(packageName);
            if (pipeline == null) {
                pipeline = new DownloadScheduler(this, packageName);
                pipelinesByName.put(packageName, pipeline);
            }

            return pipeline;
        }
    }

    // Falls back to code 116 for the first name if the package manager fails
    public final ResolvedPackage resolveSafely(String[] packageNames) {
        try {
            return OneDmScheduler.resolvePackage(this.context.getPackageManager(), packageNames);
        } catch (RuntimeException e) {
            return new ResolvedPackage(packageNames[0], 116);
        }
    }

    public final void registerLifecycle(Activity activity) {
        synchronized (this.lock) {
            // Registers at most once. A null Application returns without setting the flag, so a
            // later call can try again.
            if (this.lifecycleRegistered) {
                return;
            }
            Application application = activity.getApplication();
            if (application == null) {
                return;
            }
            application.registerActivityLifecycleCallbacks(new LifecycleCallbacks(this));
            this.lifecycleRegistered = true;
        }
    }

    public final void decrementPending() {
        synchronized (this.lock) {
            this.pendingCount--;
        }
    }
}
