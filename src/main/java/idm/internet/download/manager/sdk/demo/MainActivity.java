/*
 * Shows the download list for one observed client, with a status header above it, and receives the
 * answers to its own requests in onOperation. onStart queues a ResumeTask with a fresh start
 * count. onStop removes this screen's observer registration from the client's scheduler and
 * cancels the outstanding read and status requests. It also raises the list generation, so answers
 * that arrive later are dropped. loadDownloads raises the generation, keeps it in
 * expectedGeneration and keeps the operation id in pendingReadId, then dispatches a read.
 * onOperation merges a read answer with the queued pending changes only while both values still
 * match and the list is loading. Any other result is shown in a snackbar.
 */
package idm.internet.download.manager.sdk.demo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.AccessStateUpdater;
import unnamed.StateCallback;
import unnamed.DownloadScheduler;
import unnamed.Flags;
import unnamed.SnackbarListener;
import unnamed.AppEntry;
import unnamed.Result;
import unnamed.Registration;
import unnamed.OneDmScheduler;
import unnamed.OperationRecord;
import unnamed.OperationListener;
import unnamed.DownloadOperations;
import unnamed.DownloadTaskParams;
import unnamed.ResumeTask;
import unnamed.CompatUtils;
import unnamed.TaskActionListener;
import unnamed.ActionClickListener;
import unnamed.FloatProperty;
import unnamed.OneDmClient;
import unnamed.DownloadAdapter;
import unnamed.SortComparator;
import unnamed.ButtonClickListener;
import unnamed.AccessState;
import unnamed.ViewEventListener;
import unnamed.ResultCallback;
import unnamed.LayoutListener;

public class MainActivity extends AppCompatActivity implements OperationListener {
    public static final int[] STEP_VALUES = {1, 2, 3, 4, 5, 6, 7};

    public boolean started;
    /**
     * Raised in both onStart and onStop, so a count captured at start no longer matches once the
     * screen has stopped or started again.
     */
    public int startCount;
    public boolean customFilterOn;
    /**
     * Rows shown in the list, together with the load generation, the loading flag, the changes
     * queued during a read and the active filter.
     */
    public AccessState listState;
    public DownloadAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public TextView statusTitle;
    public TextView statusAccess;
    public TextView emptyView;
    public MaterialButton statusAction;
    public ActionMode actionMode;
    /**
     * Id of the read started by loadDownloads, or 0 when none is outstanding; onOperation and
     * onStop reset it.
     */
    public long pendingReadId;
    /**
     * Generation the outstanding read was started under; its answer counts only while
     * listState.generation still equals this.
     */
    public int expectedGeneration;
    /**
     * Id of the outstanding status request, or 0; the code of its answer becomes statusCode.
     */
    public long statusRequestId;
    /**
     * Failed read result and the client it came from, kept so updateStatus can offer an action; a
     * successful read clears selectedDownload.
     */
    public Result selectedDownload;
    public OneDmClient selectedTarget;
    /**
     * True from show() onward; while set, onOperation returns false for results that would need a
     * new snackbar.
     */
    public boolean snackbarShowing;
    public DemoApp app;
    /**
     * Client whose downloads are listed; null again after onStop, and loadDownloads does nothing
     * while it is null.
     */
    public OneDmClient observedTask;
    /**
     * Client handed to the status button when access is known but the switch is off.
     */
    public OneDmClient fallbackTask;
    public int customFilter = 144;
    /**
     * -1 selects the checking title until a status answer arrives.
     */
    public int statusCode = -1;
    /**
     * -1 means no access is known yet; the access detail line and the access-based buttons stay
     * off while it is -1.
     */
    public long accessMask = -1L;
    public boolean accessSwitchOn = true;
    /**
     * onStop finds this screen's registration by comparing handles with this exact instance.
     */
    public final AccessStateUpdater observer = new AccessStateUpdater(this);
    public final StateCallback changeListener = new StateCallback(this);

    /**
     * Result callback for every operation started by this screen; each answer is matched
     * against the id the screen kept for it.
     */
    @Override
    public final boolean onOperation(OperationRecord operation) {
        long id = operation.id;
        // A read answer is consumed even when stale, so the id is cleared before any checks.
        if (id == pendingReadId) {
            pendingReadId = 0L;
            Result result = operation.result;
            AccessState state = listState;
            // A newer load or onStop raises the generation, and a finished load clears loading;
            // either makes the answer stale, and only the spinner is synced.
            if (expectedGeneration == state.generation && state.loading) {
                int generation = expectedGeneration;
                if (result.isSuccess()) {
                    List<AppEntry> entries = result.entries;
                    // Changes received while the read ran, keyed by id; a null value means the row
                    // is gone.
                    LinkedHashMap pending = state.pending;
                    if (generation == state.generation && state.loading) {
                        state.loading = false;
                        // A capacity of twice the entry count, with 16 as the minimum, lets the
                        // map fill without resizing.
                        LinkedHashMap<String, AppEntry> rows = new LinkedHashMap<>(Math.max(16, entries.size() * 2));
                        //rows are kept in ascending key order; a read that already is ordered is used as it came
                        boolean ascending = true;
                        boolean descending = true;
                        // One pass settles the order and stops once both flags are false. For
                        // example, keys 5,3,3,1 keep descending and the copy is reversed, while
                        // keys 1,5,3 clear both flags and fall back to a full sort.
                        for (int i = 1; i < entries.size() && (ascending || descending); i++) {
                            long previous = entries.get(i - 1).sortKey;
                            long next = entries.get(i).sortKey;
                            if (next < previous) {
                                ascending = false;
                            }
                            if (next > previous) {
                                descending = false;
                            }
                        }
                        if (!ascending) {
                            // Reordering works on a copy, so the list held by the result is not
                            // changed.
                            entries = new ArrayList<>(entries);
                            if (descending) {
                                Collections.reverse(entries);
                            } else {
                                Collections.sort(entries, new SortComparator(0));
                            }
                        }
                        for (AppEntry entry : entries) {
                            // When filtered is set, only ids already present in pending are taken
                            // from the read.
                            if (state.matches(entry) && (!state.filtered || pending.containsKey(entry.id))) {
                                rows.put(entry.id, entry);
                            }
                        }
                        //changes that arrived while the read was running win over what it returned
                        for (Object item : pending.entrySet()) {
                            Map.Entry entry = (Map.Entry) item;
                            AppEntry value = (AppEntry) entry.getValue();
                            if (value != null && state.matches(value)) {
                                rows.put((String) entry.getKey(), value);
                                continue;
                            }
                            // A null value, or an entry that no longer matches the filter, removes
                            // the row even if the read returned it.
                            rows.remove(entry.getKey());
                        }
                        // Once the merge is done, pending is emptied and the new map replaces
                        // items before listeners are notified.
                        pending.clear();
                        state.filtered = false;
                        state.items = rows;
                        state.notifyChanged();
                    }
                    selectedDownload = null;
                } else {
                    // On failure the flags are reset only if no newer load has started. The result
                    // and its client are kept for the status action.
                    if (generation == state.generation) {
                        state.loading = false;
                        state.filtered = false;
                        state.refreshing = false;
                    }
                    selectedDownload = result;
                    selectedTarget = operation.source;
                }
                updateStatus();
            }
            // This also runs for stale answers, so the spinner always follows the load that is
            // current.
            refreshLayout.setRefreshing(listState.loading);
            return true;
        }
        // Answer to the status check; its code picks the title and the install or update button.
        if (id == statusRequestId) {
            statusRequestId = 0L;
            statusCode = (int) operation.code;
            updateStatus();
            return true;
        }
        if (operation.ignored) {
            return true;
        }
        // While a snackbar is visible, the result is reported as not handled.
        if (snackbarShowing) {
            return false;
        }
        Result result = operation.result;
        // A failure with no item codes also shows the host's message. Anything else is
        // described with describeResult alone.
        boolean rejected = operation.failed && result.itemCodes.length == 0;
        String message = operation.label + ": " + CompatUtils.describeResult(result)
                + (rejected && !result.message.isEmpty() ? " · " + result.message : "");
        View anchor = findViewById(R.id.root);

        //walk up to a CoordinatorLayout, or else to the content frame or the outermost frame
        ViewGroup parent = null;
        do {
            if (anchor instanceof CoordinatorLayout) {
                parent = (ViewGroup) anchor;
                break;
            }
            if (anchor instanceof FrameLayout) {
                if (anchor.getId() == android.R.id.content) {
                    parent = (ViewGroup) anchor;
                    break;
                }
                // A FrameLayout that is not the content frame is remembered, but the walk goes on.
                // If no CoordinatorLayout or content frame lies above, the outermost frame is
                // used.
                parent = (ViewGroup) anchor;
            }
            if (anchor != null) {
                ViewParent viewParent = anchor.getParent();
                if (viewParent instanceof View) {
                    anchor = (View) viewParent;
                } else {
                    anchor = null;
                }
            }
        } while (anchor != null);
        if (parent != null) {
            Snackbar snackbar = Snackbar.make(parent, message, Snackbar.LENGTH_LONG);
            int state = CompatUtils.categoryOf(result);
            // Categories 1 and 6 show no action. Every other category gets a labelled action that
            // passes the operation to ActionClickListener.
            if (state != 1 && state != 6) {
                int label = FloatProperty.labelFor(state);
                ActionClickListener retry = new ActionClickListener(this, 2, operation);
                snackbar.setAction(label, retry);
            }
            SnackbarListener callback = new SnackbarListener(this);
            snackbar.addCallback(callback);
            // Set before show(), so results that arrive while the snackbar is up are declined.
            snackbarShowing = true;
            snackbar.show();
            return true;
        }
        Flags.warn("No suitable parent found from the given view. Please provide a valid view.");
        // When no anchor parent is found, the result stays unhandled.
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The application must be DemoApp, or this cast throws.
        app = (DemoApp) getApplicationContext();

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(new ViewEventListener(this));

        statusTitle = findViewById(R.id.status_title);
        statusAccess = findViewById(R.id.status_access);
        statusAction = findViewById(R.id.status_action);

        emptyView = findViewById(R.id.empty);
        refreshLayout = findViewById(R.id.refresh);

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadAdapter(this);
        list.setAdapter(adapter);

        ExtendedFloatingActionButton addButton = findViewById(R.id.add);
        addButton.setOnClickListener(new ButtonClickListener(this, 2));

        View root = findViewById(R.id.root);
        LayoutListener layoutListener = new LayoutListener(this, list, addButton);
        ViewCompat.setOnApplyWindowInsetsListener(root, layoutListener);

        listState = new AccessState(new StateCallback(this));
        int filter;

        if (savedInstanceState != null) {
            // 78 is the default and the filter checked by the active chip. If no flag was saved, a
            // restored filter that is none of the five chip values turns the custom chip on.
            filter = savedInstanceState.getInt("filter", 78);
            customFilter = savedInstanceState.getInt("custom", customFilter);
            customFilterOn = savedInstanceState.getBoolean("custom_on",
                filter != 78 && filter != 16 && filter != 96 && filter != 128 && filter != -1);
        } else {
            filter = 78;
        }

        ChipGroup chipGroup = findViewById(R.id.filters);
        int chipId;
        if (!customFilterOn) {
            // A filter without a chip of its own falls back to the custom chip.
            switch (filter) {
                case 16:
                    chipId = R.id.filter_paused;
                    break;
                case 96:
                    chipId = R.id.filter_completed;
                    break;
                case 128:
                    chipId = R.id.filter_failed;
                    break;
                case -1:
                    chipId = R.id.filter_all;
                    break;
                case 78:
                    chipId = R.id.filter_active;
                    break;
                default:
                    chipId = R.id.filter_custom;
                    break;
            }
        } else {
            chipId = R.id.filter_custom;
        }

        chipGroup.check(chipId);

        // Empties the list and starts a new generation marked as loading. No read is sent here, so
        // expectedGeneration stays unchanged until loadDownloads runs.
        listState.filter = filter;
        listState.items = new LinkedHashMap<>();
        listState.notifyChanged();
        listState.generation++;
        listState.loading = true;
        listState.pending.clear();
        listState.filtered = false;
        // The listener is attached after check(), so the restored selection fires no change
        // callback.
        chipGroup.setOnCheckedStateChangeListener(new ViewEventListener(this));

        findViewById(R.id.filter_custom)
            .setOnClickListener(new ButtonClickListener(this, 3));

        refreshLayout.setOnRefreshListener(new ViewEventListener(this));

        // statusCode is still -1 here, so the title shows the checking state.
        updateStatus();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys are read back in onCreate.
        outState.putInt("filter", listState.filter);
        outState.putInt("custom", customFilter);
        outState.putBoolean("custom_on", customFilterOn);
    }

    @Override
    public final void onStart() {
        super.onStart();
        started = true;
        //pairs with onStop(), which bumps the count so a late callback is recognised as stale
        int attach = ++startCount;
        app.runWhenReady(new ResumeTask(attach, 3, this));
    }

    @Override
    public final void onStop() {
        started = false;
        startCount++;
        DownloadOperations client = app.downloadClient;
        OneDmClient task = observedTask;
        // The registration is removed and the requests are cancelled only while a client is
        // observed.
        if (task != null) {
            AccessStateUpdater currentObserver = observer;
            // Without an observer the method ends here, before the requests are cancelled and the
            // list is reset.
            if (currentObserver == null) {
                Flags.warn("No observer");
                super.onStop();
                return;
            }
            OneDmScheduler scheduler = task.sdk;
            Object lock = scheduler.lock;
            Registration removed = null;
            // The registration lists are edited under the scheduler's lock; release is called only
            // after leaving it.
            synchronized (lock) {
                ArrayList registrations = (ArrayList) scheduler.listenersByGroup.get(task);
                if (registrations != null) {
                    Iterator iterator = registrations.iterator();
                    while (iterator.hasNext()) {
                        Registration registration = (Registration) iterator.next();
                        // The handle is compared by identity, and only the first matching
                        // registration is removed.
                        if (registration.handle != currentObserver) {
                            continue;
                        }
                        iterator.remove();
                        registration.needsNotify = true;
                        scheduler.staleCount++;
                        ArrayList byObserver = (ArrayList) scheduler.ownersByKey.get(currentObserver);
                        // The observer's entry in ownersByKey is dropped once its last
                        // registration is gone.
                        if (byObserver != null && byObserver.remove(registration) && byObserver.isEmpty()) {
                            scheduler.ownersByKey.remove(currentObserver);
                        }
                        //a registration being moved is released by its mover
                        if (!registration.updating) {
                            removed = registration;
                        }
                        break;
                    }
                    // A group left with no registrations is removed from the map.
                    if (registrations.isEmpty()) {
                        scheduler.listenersByGroup.remove(task);
                    }
                }
            }
            if (removed != null) {
                DownloadScheduler downloadScheduler = removed.owner;
                if (downloadScheduler != null) {
                    downloadScheduler.release(currentObserver, removed.id);
                }
            }
            // Both ids are cancelled and zeroed, so any answer still in flight no longer matches
            // in onOperation.
            client.cancel(pendingReadId);
            client.cancel(statusRequestId);
            pendingReadId = 0L;
            statusRequestId = 0L;
        }
        // listenerOwner is cleared only if this screen still holds it.
        if (client.listenerOwner == this) {
            client.listenerOwner = null;
        }
        AccessState state = listState;
        // Raising the generation makes a read answer that is still in flight fail the generation
        // check in onOperation.
        state.generation++;
        state.loading = false;
        state.pending.clear();
        state.filtered = false;
        state.refreshing = false;
        refreshLayout.setRefreshing(false);
        observedTask = null;
        super.onStop();
    }

    /**
     * Starts the action mode on the first selection and titles it with the plural for the count;
     * for example, 3 selected gives the title for 3. A count of zero finishes the mode.
     */
    public final void updateSelectionMode(int selectedCount) {
        ActionMode mode = actionMode;
        if (selectedCount == 0) {
            if (mode != null) {
                mode.finish();
                return;
            }
        } else {
            if (mode == null) {
                actionMode = getDelegate().startSupportActionMode(changeListener);
            }
            ActionMode current = actionMode;
            if (current != null) {
                current.setTitle(getResources().getQuantityString(
                    R.plurals.selected, selectedCount, selectedCount));
            }
        }
    }

    /**
     * Starts a fresh read for observedTask in place of any read still outstanding. clearFirst only
     * sets the refreshing flag.
     */
    public final void loadDownloads(boolean clearFirst) {
        if (observedTask != null) {
            DownloadOperations client = app.downloadClient;
            // The previous read is cancelled first, so only the new read's id is accepted.
            client.cancel(pendingReadId);

            AccessState state = listState;
            state.generation++;
            state.loading = true;
            state.pending.clear();
            state.filtered = false;
            if (clearFirst) {
                state.refreshing = true;
            }

            expectedGeneration = state.generation;
            refreshLayout.setRefreshing(true);

            // Attaching routes the answer to onOperation, where it is matched against
            // pendingReadId.
            OperationRecord operation = client.createOperation(getString(R.string.op_read), observedTask);
            pendingReadId = operation.id;
            client.attach(operation, this);

            //78 reads the default list, any other filter is queried
            int filter = listState.filter;
            OneDmClient source = observedTask;
            if (filter == 78) {
                ResultCallback callback = new ResultCallback(client, 5, operation);
                // When acquireSlot returns false, nothing is dispatched.
                if (source.acquireSlot(callback, null)) {
                    DownloadTaskParams read = new DownloadTaskParams(12, source.packageNames);
                    read.notifier = callback;
                    source.dispatch(read);
                    return;
                }
            } else {
                ResultCallback callback = new ResultCallback(client, 5, operation);
                if (source.acquireSlot(callback, null)) {
                    DownloadTaskParams read = new DownloadTaskParams(13, source.packageNames);
                    // Any filter other than 78 is sent in the offset field of the second request
                    // kind.
                    read.offset = filter;
                    read.notifier = callback;
                    source.dispatch(read);
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds the title, the detail line and the single action button from statusCode, the failed
     * read and accessMask. The first matching case sets the button; with no match it is hidden.
     */
    public final void updateStatus() {
        String title;
        // -1 is the initial value; 200 and any other code not listed here show the missing title.
        switch (statusCode) {
            case -1:
                title = getString(R.string.status_checking);
                break;
            case 0:
                title = getString(R.string.status_ready);
                break;
            case 201:
                title = getString(R.string.status_update);
                break;
            default:
                title = getString(R.string.status_missing);
                break;
        }
        statusTitle.setText(title);

        String detail;
        // A failed read takes the detail line ahead of the access text. With no failure and
        // accessMask at -1, the line is empty and hidden.
        if (selectedDownload != null) {
            detail = CompatUtils.describeResult(selectedDownload);
        } else if (accessMask != -1L) {
            detail = getString(R.string.status_access, CompatUtils.describeScopes(accessMask))
                + (accessSwitchOn ? "" : getString(R.string.status_switch_off));
        } else {
            detail = "";
        }

        statusAccess.setText(detail);
        statusAccess.setVisibility(detail.isEmpty() ? View.GONE : View.VISIBLE);
        // With no failed read the category is 1, which offers no action.
        int state = selectedDownload != null
            ? CompatUtils.categoryOf(selectedDownload) : 1;

        // The cases are tried in order. For example, accessMask 6 with the switch on fails 6 & 1,
        // so the grant case applies.
        if (statusCode == 200 || statusCode == 201) {
            statusAction.setText(
                statusCode == 201 ? R.string.update : R.string.install);
            statusAction.setOnClickListener(new ButtonClickListener(this, 0));
        } else if (accessMask != -1L && !accessSwitchOn) {
            statusAction.setText(R.string.open_1dm);
            OneDmClient target = fallbackTask;
            statusAction.setOnClickListener(new ActionClickListener(this, 1, target));
        } else if (accessMask != -1L && (accessMask & 1L) == 0L) {
            statusAction.setText(R.string.grant);
            statusAction.setOnClickListener(new ButtonClickListener(this, 1));
        } else if (state != 1 && state != 6) {
            Result outcome = selectedDownload;
            OneDmClient source = selectedTarget;
            statusAction.setText(FloatProperty.labelFor(state));
            statusAction.setOnClickListener(new TaskActionListener(this, source, outcome, 1));
        } else {
            // Returns before the button is made visible again.
            statusAction.setVisibility(View.GONE);
            return;
        }
        statusAction.setVisibility(View.VISIBLE);
    }
}
