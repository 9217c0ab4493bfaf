/*
 * Executes one of twenty actions chosen by the integer kind, casting the single payload to
 * whatever type that action needs. Most branches are one-line UI nudges such as relayout,
 * invalidate or refresh toggles. A few carry real logic: recreating an activity along
 * per-API-level paths, stepping every spring animation of a frame scheduler and posting the next
 * frame, loading an emoji font and reporting it under a lock, dispatching process-level pause and
 * stop events, pruning old torrent files before reading stored settings, and resyncing settings
 * controls. Kind and payload are fixed at construction, so one instance always performs the same
 * action.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;

import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.provider.FontsContractCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.emoji2.text.MetadataRepo;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import idm.internet.download.manager.sdk.demo.DemoApp;
import idm.internet.download.manager.sdk.demo.SettingsActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/** Runs one of several posted actions, selected by {@code kind}, against {@code payload}. */
public final class DispatchRunnable implements Runnable {
    /**
     * Cast to a different type by each branch; a payload of the wrong type for the kind fails with
     * ClassCastException inside run.
     */
    public final Object payload;
    /**
     * Values 0 through 18 have their own case, and any other value falls to the default, which
     * treats the payload as a TextInputLayout.
     */
    public final int kind;

    public DispatchRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Every branch returns directly, so exactly one action runs per call.
        switch (kind) {
            case 0: {
                Activity activity = (Activity) payload;
                // A finishing activity is left alone, so no recreation is attempted for one that
                // is already going away.
                if (activity.isFinishing()) return;
                Handler handler = ActivityRecreateHelper.mainHandler;
                Method recreateMethod = ActivityRecreateHelper.relaunchMethod;

                int sdkInt = Build.VERSION.SDK_INT;
                // API 28 and above use the platform recreate directly and skip all reflection.
                if (sdkInt >= 28) {
                    activity.recreate();
                    return;
                }

                // On API 26 and 27 the reflected relaunch method is required, and without it those
                // levels go straight to the plain recreate at the end. Other levels below 28 enter
                // whenever either stop method was found.
                if ((sdkInt != 26 && sdkInt != 27) || recreateMethod != null) {
                    if (ActivityRecreateHelper.stopMethod != null || ActivityRecreateHelper.stopMethodLegacy != null) {
                        try {
                            // A null token, a null main-thread object or any thrown reflection
                            // error drops through to the plain recreate below.
                            Object activityToken = ActivityRecreateHelper.tokenField.get(activity);
                            if (activityToken != null) {
                                Object repository = ActivityRecreateHelper.mainThreadField.get(activity);
                                if (repository != null) {
                                    Application app = activity.getApplication();
                                    // The callbacks are registered before the relaunch and handed
                                    // to both posted steps; the second step is posted in a
                                    // finally, so it is queued even when the relaunch throws.
                                    RecreateCallbacks callbacks = new RecreateCallbacks(activity);
                                    app.registerActivityLifecycleCallbacks(callbacks);
                                    // Posted before the relaunch, so it runs on the main handler
                                    // only after the current work finishes, using the token
                                    // captured now.
                                    handler.post(new RecreateStep(1, callbacks, activityToken, false));
                                    // On 26 and 27 the reflected relaunch replaces recreate, with
                                    // every argument after the token fixed to null, zero or false.
                                    boolean useHiddenApi = sdkInt == 26 || sdkInt == 27;
                                    try {
                                        if (useHiddenApi) {
                                            // Relaunch through the reflected method on API 26 and 27
                                            recreateMethod.invoke(repository, activityToken, null, null, 0, false, null, null, false, false);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        handler.post(new RecreateStep(2, app, callbacks, false));
                                    }
                                    // If the relaunch throws, the finally still posts step 2, and
                                    // the outer catch then falls through to the plain recreate.
                                    return;
                                }
                            }
                        } catch (Throwable ignored) {
                            // Ignore reflection errors
                        }
                    }
                }
                // Fallback for API 26 and 27 without the reflected method, for missing stop
                // methods, and for every failure above.
                activity.recreate();
                return;
            }
            case 1:
                ((CompletionCallback) payload).onComplete(Result.fromCode(118));
                return;
            case 2:
                // Auto-deletes.
                File deleteOnTerminate = (File) payload;
                // A null file is skipped, and the result of delete is ignored.
                if (deleteOnTerminate != null) deleteOnTerminate.delete();
                return;
            case 3: {
                // The payload's owner holds the scheduler whose callback list is processed; one
                // pass steps every registered spring motion.
                FrameScheduler scheduler = (FrameScheduler) ((FrameScheduler) payload).owner.value;
                // frameTime is the timestamp given to every motion, while now is read separately
                // and only gates delayed starts.
                long frameTime = SystemClock.uptimeMillis();
                ArrayList callbacks = scheduler.callbacks;
                long now = SystemClock.uptimeMillis();
                // Finished motions are nulled rather than removed during this loop so indices stay
                // valid; the list is compacted after the loop.
                for (int i = 0; i < callbacks.size(); i++) {
                    SpringMotion motion = (SpringMotion) callbacks.get(i);
                    if (motion == null) continue;
                    SimpleArrayMap delays = scheduler.delays;
                    // A delayed motion stays idle until its start time is strictly earlier than
                    // now; then its delay entry is dropped so later frames skip the check.
                    Long startTime = (Long) delays.get(motion);
                    if (startTime != null) {
                        if (startTime >= now) continue;
                        delays.remove(motion);
                    }
                    long lastFrameTime = motion.lastFrameTime;
                    // Zero marks a first frame: the timestamp is recorded and the current value
                    // applied without advancing, so the next frame gets a real delta.
                    if (lastFrameTime == 0L) {
                        motion.lastFrameTime = frameTime;
                        motion.setPropertyValue(motion.value);
                        continue;
                    }
                    motion.lastFrameTime = frameTime;
                    float scale = SpringMotion.getScheduler().durationScale;
                    // Elapsed time is divided by the global duration scale, so 16 ms at scale 0.5
                    // gives 32 ms. A scale of zero turns the delta into Integer.MAX_VALUE ms.
                    long deltaT = scale == 0.0F ? Integer.MAX_VALUE : (long) ((frameTime - lastFrameTime) / scale);
                    boolean skipToEnd = motion.skipToEnd;
                    float pending = motion.pendingPosition;
                    boolean finished;
                    // Skip-to-end snaps to the pending target if one is set, otherwise to the
                    // current final position, with zero velocity, and ends the motion this frame.
                    if (skipToEnd) {
                        // Float.MAX_VALUE marks that no pending target is set.
                        if (pending != Float.MAX_VALUE) {
                            motion.spring.finalPosition = pending;
                            motion.pendingPosition = Float.MAX_VALUE;
                        }
                        motion.value = (float) motion.spring.finalPosition;
                        motion.velocity = 0.0F;
                        motion.skipToEnd = false;
                        finished = true;
                    } else {
                        SpringParams spring = motion.spring;
                        float value = motion.value;
                        float velocity = motion.velocity;
                        if (pending != Float.MAX_VALUE) {
                            // Advance half a frame, switch to the pending target, then advance the rest
                            long halfDelta = deltaT / 2L;
                            MotionState first = spring.update(value, velocity, halfDelta);
                            SpringParams current = motion.spring;
                            current.finalPosition = motion.pendingPosition;
                            motion.pendingPosition = Float.MAX_VALUE;
                            MotionState second = current.update(first.value, first.velocity, halfDelta);
                            motion.value = second.value;
                            motion.velocity = second.velocity;
                        } else {
                            MotionState state = spring.update(value, velocity, deltaT);
                            motion.value = state.value;
                            motion.velocity = state.velocity;
                        }
                        // Clamped between -Float.MAX_VALUE and Float.MAX_VALUE before the rest
                        // test and the property update.
                        motion.value = Math.max(motion.value, -3.4028235E38F);
                        motion.value = Math.min(motion.value, Float.MAX_VALUE);
                        float clamped = motion.value;
                        float currentVelocity = motion.velocity;
                        SpringParams params = motion.spring;
                        // The motion settles only when both its speed and its distance to the
                        // final position are below their thresholds; it then lands exactly on the
                        // target with zero velocity.
                        if (!(Math.abs(currentVelocity) < params.velocityThreshold)
                                || !(Math.abs(clamped - (float) params.finalPosition) < params.valueThreshold)) {
                            finished = false;
                        } else {
                            motion.value = (float) motion.spring.finalPosition;
                            motion.velocity = 0.0F;
                            finished = true;
                        }
                    }
                    // Clamped again because the skip-to-end path bypasses the first clamp.
                    motion.value = Math.min(motion.value, Float.MAX_VALUE);
                    motion.value = Math.max(motion.value, -3.4028235E38F);
                    motion.setPropertyValue(motion.value);
                    if (finished) {
                        ArrayList endListeners = motion.endListeners;
                        // Ending takes the motion off the scheduler returned by getScheduler: its
                        // delay entry is dropped, its slot is nulled and the list is marked dirty
                        // for compaction.
                        motion.running = false;
                        FrameScheduler owner = SpringMotion.getScheduler();
                        owner.delays.remove(motion);
                        ArrayList ownerCallbacks = owner.callbacks;
                        int index = ownerCallbacks.indexOf(motion);
                        if (index >= 0) {
                            ownerCallbacks.set(index, null);
                            owner.listDirty = true;
                        }
                        // Reset so that a later start is treated as a first frame again.
                        motion.lastFrameTime = 0L;
                        motion.started = false;
                        // Listeners are called in order, skipping null slots; afterwards null
                        // slots are removed back to front so each removal leaves unvisited indices
                        // in place.
                        for (int j = 0; j < endListeners.size(); j++) {
                            if (endListeners.get(j) != null) {
                                ((AnimationEnd) endListeners.get(j)).onAnimationEnd(motion);
                            }
                        }
                        for (int j = endListeners.size() - 1; j >= 0; j--) {
                            if (endListeners.get(j) == null) {
                                endListeners.remove(j);
                            }
                        }
                    }
                }
                // Compaction runs only after a slot was nulled, which avoids scanning the list on
                // every frame.
                if (scheduler.listDirty) {
                    for (int i = callbacks.size() - 1; i >= 0; i--) {
                        if (callbacks.get(i) == null) {
                            callbacks.remove(i);
                        }
                    }
                    // On API 33 and above, once no motions remain, the duration-scale listener is
                    // unregistered and its holder cleared.
                    if (callbacks.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        ValueHolder scaleHolder = scheduler.scaleListenerHolder;
                        ValueAnimator.unregisterDurationScaleChangeListener((ValueAnimator.DurationScaleChangeListener) scaleHolder.value);
                        scaleHolder.value = null;
                    }
                    scheduler.listDirty = false;
                }
                // Another frame is requested only while motions remain, so the loop stops on its
                // own once all have finished.
                if (callbacks.size() > 0) {
                    ValueHolder choreographerHolder = scheduler.choreographerHolder;
                    Runnable frameRunnable = scheduler.frameRunnable;
                    ((Choreographer) choreographerHolder.value).postFrameCallback(new FrameCallbackAdapter(frameRunnable, 0));
                }
                return;
            }
            case 4:
                ((CarouselLayoutManager) payload).requestLayout();
                return;
            case 5:
                ((RefreshController) payload).setActive(true);
                return;
            case 6:
                ((Activity) payload).invalidateOptionsMenu();
                return;
            case 7:
                // The pending runnable runs once and is then cleared; if it throws, it stays set.
                DeferredRunner pendingTask = (DeferredRunner) payload;
                Runnable runnable = pendingTask.pending;
                if (runnable != null) {
                    runnable.run();
                    pendingTask.pending = null;
                }
                return;
            case 8:
                UiUpdater.runUpdate((UiUpdater) payload);
                return;
            case 9: {
                DemoApp app = (DemoApp) payload;
                // listFiles returns null when the directory is missing or unreadable, and pruning
                // is then skipped.
                File[] files = new File(app.getNoBackupFilesDir(), "torrents").listFiles();
                if (files != null) {
                    long now = System.currentTimeMillis();
                    for (File f : files) {
                        // Files last modified more than 86,400,000 ms (24 hours) ago are deleted,
                        // and delete failures are ignored.
                        if (now - f.lastModified() > 86400000L) {
                            f.delete();
                        }
                    }
                }
                // Load saved settings from the app's SharedPreferences
                SharedPreferences prefs = app.getSharedPreferences("demo", Context.MODE_PRIVATE);
                String order = prefs.getString("order", "default");
                boolean log = prefs.getBoolean("log", false);
                // The stored values, defaulting to "default" and false, are applied through a task
                // posted to the app's main handler.
                app.mainHandler.post(new SettingsApplyTask(0, app, order, log));
                return;
            }
            case 10: {
                DropdownHelper searchAdapter = (DropdownHelper) payload;
                // The new popup state goes to the change hook before it is stored, so the previous
                // value is still in popupShowing during the call.
                boolean isShowing = searchAdapter.textView.isPopupShowing();
                searchAdapter.onPopupStateChanged(isShowing);
                searchAdapter.popupShowing = isShowing;
                return;
            }
            case 11: {
                FontLoader fetcher = (FontLoader) payload;
                
                // A null loader callback means nothing waits for the result, so the fetch is
                // skipped.
                synchronized (fetcher.lock) {
                    if (fetcher.loaderCallback == null) {
                        return;
                    }
                }
                
                try {
                    FontsContractCompat.FontInfo fetchResult = fetcher.fetchFont();
                    int status = fetchResult.getResultCode();
                    
                    if (status == 2) {
                        synchronized (fetcher.lock) {
                        }
                    }
                    
                    // Any non-zero result code becomes an exception, which the catch below reports
                    // through onFailed.
                    if (status != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + status + ")");
                    }
                    
                    Typeface typeface;
                    MetadataRepo metadataRepo;
                    try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        
                        // Both the typeface and the memory-mapped font file are needed for the
                        // metadata; if either is null, the load fails with "Unable to open file."
                        typeface = TypefaceCompat.createFromFontInfo(fetcher.context, null, new FontsContractCompat.FontInfo[] {fetchResult}, 0);
                        
                        ByteBuffer buffer = TypefaceCompatUtil.mmap(fetcher.context, null, fetchResult.getUri());
                        if (buffer != null && typeface != null) {
                            try {
                                Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                metadataRepo = MetadataRepo.create(typeface, buffer);
                            } finally {
                                Trace.endSection();
                            }
                        } else {
                            throw new RuntimeException("Unable to open file.");
                        }
                    } finally {
                        // The outer trace section is closed on both paths, so begin and end stay
                        // paired.
                        Trace.endSection();
                    }
                    
                    // The callback is rechecked under the lock because the fetch ran outside it.
                    // cleanUp runs after reporting, on success and on failure alike.
                    synchronized (fetcher.lock) {
                        if (fetcher.loaderCallback != null) {
                            fetcher.loaderCallback.onLoaded(metadataRepo);
                        }
                    }
                    fetcher.cleanUp();
                    
                } catch (Throwable t) {
                    // Any Throwable from the fetch, including the status and file exceptions
                    // above, is passed to onFailed.
                    synchronized (fetcher.lock) {
                        if (fetcher.loaderCallback != null) {
                            fetcher.loaderCallback.onFailed(t);
                        }
                    }
                    fetcher.cleanUp();
                }
                return;
            }
            case 12:
                ((MaterialButton) payload).invalidate();
                return;
            case 13:
                ((LongResultListener) payload).onResult(0L);
                return;
            case 14:
                DownloadScheduler.drainDeferred((DownloadScheduler) payload);
                return;
            case 15: {
                AppLifecycleTracker activityState = (AppLifecycleTracker) payload;
                LifecycleRegistry registry = activityState.registry;
                // With no resumed activities, ON_PAUSE is sent and recorded. ON_STOP follows only
                // when no activity is started and a pause has been sent, which keeps pause before
                // stop.
                if (activityState.resumedCount == 0) {
                    activityState.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (activityState.startedCount == 0 && activityState.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    activityState.stopSent = true;
                }
                return;
            }
            case 16: {
                // Sync the controls with the stored settings without triggering their listeners.
                SettingsActivity settingsActivity = (SettingsActivity) payload;
                // A destroyed activity is left untouched.
                if (settingsActivity.isDestroyed()) return;

                // Each listener is removed before its control is set and reattached afterwards, so
                // restoring stored values does not fire them as user changes.
                settingsActivity.orderGroup.setOnCheckedChangeListener(null);
                // Only the first five table entries are searched, and an unmatched or null saved
                // order selects the first id.
                int checkId = SettingsActivity.ORDER_IDS[0];
                String savedOrder = settingsActivity.app.preferredOrder;
                for (int j = 0; j < 5; j++) {
                    if (SettingsActivity.ORDER_VALUES[j].equals(savedOrder)) {
                        checkId = SettingsActivity.ORDER_IDS[j];
                        break;
                    }
                }
                settingsActivity.orderGroup.check(checkId);
                settingsActivity.orderGroup.setOnCheckedChangeListener(new OrderChangeListener(settingsActivity));
                settingsActivity.logSwitch.setOnCheckedChangeListener(null);
                settingsActivity.logSwitch.setChecked(settingsActivity.app.store.enabled);
                settingsActivity.logSwitch.setOnCheckedChangeListener(new ToggleListener(settingsActivity, 1));
                // Controls are enabled last, once both reflect the stored state.
                settingsActivity.setControlsEnabled(true);
                return;
            }
            case 17: {
                SettleTracker pendingExpansion = (SettleTracker) payload;
                // Cleared first, so a new settle task can be posted while this one runs.
                pendingExpansion.posted = false;
                
                SideSheetBehavior behavior = (SideSheetBehavior) pendingExpansion.behavior;
                ViewDragHelper dragHelper = null; // the behavior's drag helper is private
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    pendingExpansion.continueSettling(pendingExpansion.targetState);
                } else if (behavior.getState() == SideSheetBehavior.STATE_SETTLING) {
                    behavior.setState(pendingExpansion.targetState);
                }
                return;
            }
            case 18:
                ((SwipeRefreshLayout) payload).setRefreshing(false);
                return;
            // Any kind without its own case lands here.
            default:
                ((TextInputLayout) payload).getEditText().requestLayout();
                return;
        }
    }
}
