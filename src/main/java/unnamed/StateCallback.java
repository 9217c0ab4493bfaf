/*
 * Serves MainActivity in two roles. onStateChanged redraws the list and shows the empty view when
 * listState has no items. As the selection's action mode, it inflates the selection menu and turns
 * a tapped item into one command per selected id, then finishes the mode, which clears the
 * selection.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;

import idm.internet.download.manager.sdk.demo.MainActivity;
import idm.internet.download.manager.sdk.demo.R;

/**
 * The list state's listener (rows and empty view follow every change) and the selection's action
 * mode, whose items send a per-id command for each selected download.
 */
public final class StateCallback implements ActionMode.Callback {
    public final MainActivity activity;

    public StateCallback(MainActivity activity) {
        this.activity = activity;
    }

    public final void onStateChanged() {
        MainActivity activity = this.activity;
        activity.adapter.refresh();
        // The empty view is shown exactly when the state holds no items.
        activity.emptyView.setVisibility(activity.listState.items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.selection, menu);
        // Returning true lets the mode start.
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false: the menu needs no change after creation.
        return false;
    }

    /** Each item sends its per-id command (RequestVisitor kind) for every selected download. */
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        int kind;
        if (itemId == R.id.action_resume) {
            kind = 0;
        } else if (itemId == R.id.action_delete_files) {
            kind = 1;
        } else if (itemId == R.id.action_remove) {
            kind = 2;
        } else if (itemId == R.id.action_pause) {
            kind = 3;
        } else if (itemId == R.id.action_restart) {
            kind = 4;
        } else {
            // Unknown items are left unhandled, and the mode stays open.
            return false;
        }
        MainActivity activity = this.activity;
        OneDmClient source = activity.observedTask;
        DownloadOperations client = activity.app.downloadClient;
        // One owner and one visitor serve all ids. owner.query is overwritten before each accept,
        // so each accept uses the id set just before it.
        RequestOwner owner = new RequestOwner();
        RequestVisitor visitor = new RequestVisitor(owner, kind);
        // Example: two ids selected with Pause give two records, each titled Pause plus its id,
        // and each with its own callback.
        for (String id : activity.adapter.selected) {
            // Nobody attaches to the record, so its answer reaches the screen as a snackbar.
            OperationRecord operation = client.createOperation(item.getTitle() + " " + id, source);
            owner.query = id;
            visitor.accept(source, new ResultCallback(client, 5, operation));
        }
        // Finishing the mode leads to onDestroyActionMode, which clears the selection.
        mode.finish();
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // The activity's reference to the mode is cleared along with the selection.
        activity.actionMode = null;
        activity.adapter.clearSelection();
    }
}
