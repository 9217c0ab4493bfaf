/*
 * Application object shared by the demo activities. It holds a debug log, a DownloadOperations
 * client that writes to it, two single-thread executors and a main-thread Handler.
 * resolveAppTarget maps a preference key to a OneDmClient built for an ordered package list, and
 * findPreferenceKey maps a client back to a key. runWhenReady runs a task at once when ready is
 * true. Otherwise it queues the task in pendingTasks and schedules one DispatchRunnable on the
 * worker executor.
 */
package idm.internet.download.manager.sdk.demo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.material.color.DynamicColors;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DebugLog;
import unnamed.DispatchRunnable;
import unnamed.DownloadOperations;
import unnamed.OneDmClient;
import unnamed.SubmissionState;

public final class DemoApp extends Application {
    public final DebugLog store = new DebugLog();
    public final DownloadOperations downloadClient = new DownloadOperations(store);
    public final ExecutorService workerExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Tasks waiting until the app is ready.
    public final ArrayList<Runnable> pendingTasks = new ArrayList<>();
    // Key of the selected target order.
    public String preferredOrder = "default";

    public boolean ready;
    public boolean drainScheduled;
    public SubmissionState pendingSession;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Lets activities pick up dynamic color theming on devices that support it.
        DynamicColors.applyToActivitiesIfAvailable(this);
    }

    public final OneDmClient resolveAppTarget(String preferred) {
        String[] packages;
        // "default" and any unrecognised key fall through to the default branch.
        switch(preferred) {
            case "1dm": {
                packages = new String[]{"idm.internet.download.manager"};
                break;
            }
            case "plus": {
                packages = new String[]{"idm.internet.download.manager.plus"};
                break;
            }
            case "plus-first": {
                packages = new String[]{"idm.internet.download.manager.plus", "idm.internet.download.manager"};
                break;
            }
            case "1dm-first": {
                packages = new String[]{"idm.internet.download.manager", "idm.internet.download.manager.plus"};
                break;
            }
            default: {
                packages = null;
            }
        }

        // The default order tries plus first, then 1dm, the same list as "plus-first".
        return packages == null ? OneDmClient.create(this, "idm.internet.download.manager.plus", "idm.internet.download.manager")
                : OneDmClient.create(this, packages);
    }

    // Returns the key that resolves to the given client, else the saved key.
    public final String findPreferenceKey(OneDmClient client) {
        // Clients are compared by reference, so a key matches only when OneDmClient.create returns
        // that same instance; the first match in this order wins, and "default" comes first.
        String[] keys = new String[]{"default", "1dm-first", "plus-first", "1dm", "plus"};
        int i = 0;
        while(i < 5) {
            String key = keys[i];
            if(this.resolveAppTarget(key) == client) {
                return key;
            }

            ++i;
        }

        // Falls back to the stored preference when no key yields the given client.
        return this.preferredOrder;
    }

    // Runs the task now if ready; otherwise queues it and schedules the background work once.
    public final void runWhenReady(Runnable task) {
        if(ready) {
            task.run();
            return;
        }

        // While drainScheduled is true, further calls only append to the list, so one
        // DispatchRunnable covers every queued task.
        pendingTasks.add(task);
        if(drainScheduled) {
            return;
        }

        drainScheduled = true;
        // The worker executor is single-threaded, so this runs after any work already queued
        // there.
        workerExecutor.execute(new DispatchRunnable(9, this));
    }
}
