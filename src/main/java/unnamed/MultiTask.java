/*
 * Packs several kinds of deferred work into one Runnable: kind, fixed at construction, picks a
 * branch in run, and the untyped slots first, second and third hold that branch's arguments, which
 * are cast back on each run. The branches attach a badge, step a header fling, deliver a download
 * result, resolve requests and post the results to the main handler, run a Callable, or apply view
 * properties and start an animator.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.util.Consumer;

import com.google.android.material.badge.BadgeUtils;

import idm.internet.download.manager.sdk.OneDmProxyActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

// Runnable whose work is chosen by its kind.
public final class MultiTask implements Runnable {

    /**
     * Values 0 to 5 have their own case; 6 and any other value take the default branch.
     */
    public final int kind;
    public Object first;
    public Object second;
    public Object third;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BadgeUtils.attachBadgeDrawable(((BadgeHolder)third).badge, (View) first, (FrameLayout) second);
                break;
            }
            case 1: {
                CoordinatorLayout parent = (CoordinatorLayout) second;
                HeaderBehavior offsetBehavior = (HeaderBehavior) third;
                View child = (View) first;

                OverScroller scroller;
                if (child != null && (scroller = offsetBehavior.scroller) != null) {
                    // While the fling runs, the header follows the scroller and this same task is
                    // reposted each frame until onFlingFinished runs.
                    if (scroller.computeScrollOffset()) {
                        offsetBehavior.setHeaderTopBottomOffset(parent, child, offsetBehavior.scroller.getCurrY());
                        child.postOnAnimation(this);
                    } else {
                        offsetBehavior.onFlingFinished(parent, child);
                    }
                    break;
                }
                break;
            }
            case 2: {
                DownloadTask downloadTask = (DownloadTask) first;
                DownloadScheduler scheduler = (DownloadScheduler) third;
                Result result = (Result) second;

                // A retryable error is first offered through a proxy activity, provided the
                // activity is alive and not already in weakCallbacks.
                if (downloadTask.isRetryableError(result) && downloadTask.listenerRef != null) {
                    Activity activity = (Activity) downloadTask.listenerRef.get();
                    if (activity != null) {
                        OneDmScheduler env = scheduler.env;
                        env.getClass();
                        if (!activity.isFinishing() && !activity.isDestroyed() && !env.weakCallbacks.containsKey(activity)) {
                            try {
                                activity.startActivity(new Intent(activity, OneDmProxyActivity.class).putExtra("idm.internet.download.manager.sdk.proxy.SENDER", result.resolutionIntent).putExtra("idm.internet.download.manager.sdk.proxy.RECEIVER", new ResultCallbackReceiver(scheduler, downloadTask, result)));
                                // After a successful launch, listeners are not notified here; the
                                // receiver in the intent holds the scheduler, task and result.
                                return;
                            } catch (RuntimeException ignored) {}
                        }
                    }
                }
                // Reached when a condition fails or startActivity throws, so listeners still get
                // the result.
                scheduler.notifyListeners(downloadTask, result);
                break;
            }
            case 3: {
                OneDmScheduler requestParams = (OneDmScheduler) third;
                String[] strings = (String[]) first;
                String growKey = (String) second;

                int baseStatusCode = requestParams.resolveSafely(strings).code;
                // A resolved code of 116 is reported as 200; others pass through.
                if (baseStatusCode == 116) {
                    baseStatusCode = 200;
                }

                ArrayList list;
                // Removal happens under the lock so no other thread changes the map meanwhile; a
                // missing key posts a null list.
                synchronized (requestParams.lock) {
                    list = (ArrayList) requestParams.pendingRequests.remove(growKey);
                }
                requestParams.mainHandler.post(new ResultPost(baseStatusCode, 1, list));
                break;
            }
            case 4: {
                OneDmScheduler oneDmScheduler = (OneDmScheduler) third;
                ResolvedPackage results = oneDmScheduler.resolveSafely(((String[]) first));
                oneDmScheduler.mainHandler.post(new ResultPost(0, 9, second, results));
                break;
            }
            case 5: {
                Object result = null;
                try {
                    // An exception leaves result null, which is still posted to the handler.
                    result = ((Callable) first).call();
                } catch (Exception ignored) {}
                Consumer resultHolder = (Consumer) second;
                ((Handler) third).post(new ProgressCallback(10, resultHolder, result, false));
                break;
            }
            // Kind 6 and any unknown kind: the properties in second go to the view in first before
            // the animator in third starts.
            default: {
                ((ViewPropertyHolder) second).applyTo((View) first);
                ((ValueAnimator) third).start();
                break;
            }
        }
    }


    /**
     * Parameters map r to third, resultN to first and result to second.
     */
    public MultiTask(Object r, Object resultN, Object result, int kind) {
        this.kind = kind;
        this.third = r;
        this.first = resultN;
        this.second = result;
    }

    public MultiTask() {
        kind = 5;
    }

    public MultiTask(View target, AnimatorSource value, ViewPropertyHolder property, ValueAnimator animator) {
        kind = 6;
        first = target;
        second = property;
        third = animator;
    }

    /**
     * run reposts this same object, so one instance serves the whole fling.
     */
    public MultiTask(HeaderBehavior headerBehavior, CoordinatorLayout parent, View child) {
        kind = 1;
        third = headerBehavior;
        second = parent;
        first = child;
    }
}
