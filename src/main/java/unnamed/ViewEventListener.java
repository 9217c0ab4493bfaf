/*
 * Routes the main screen's toolbar, chip group and swipe events to MainActivity. A menu item
 * starts another screen. A chip choice sets the list filter and reloads with false. A pull reloads
 * with true.
 */
package unnamed;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.ChipGroup;

import idm.internet.download.manager.sdk.demo.AccessActivity;
import idm.internet.download.manager.sdk.demo.LabActivity;
import idm.internet.download.manager.sdk.demo.MainActivity;
import idm.internet.download.manager.sdk.demo.R;
import idm.internet.download.manager.sdk.demo.SettingsActivity;

import java.util.List;

/** The main screen's toolbar menu, filter chips and pull to refresh. */
public final class ViewEventListener implements Toolbar.OnMenuItemClickListener, ChipGroup.OnCheckedStateChangeListener,
        SwipeRefreshLayout.OnRefreshListener {
    public final MainActivity activity;

    public ViewEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        Class<?> screen;
        if (id == R.id.menu_access) {
            screen = AccessActivity.class;
        } else if (id == R.id.menu_settings) {
            screen = SettingsActivity.class;
        } else if (id == R.id.menu_lab) {
            screen = LabActivity.class;
        } else {
            // Unknown item ids return false, which leaves the click to other handlers.
            return false;
        }
        activity.startActivity(new Intent(activity, screen));
        return true;
    }

    /** Each chip stands for a state mask (bit 1 << state); the custom chip for customFilter. */
    @Override
    public final void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {
        if (checkedIds.isEmpty()) {
            // An empty selection leaves the current filter and list as they are.
            return;
        }
        // Only the first checked id counts.
        int id = checkedIds.get(0);
        MainActivity activity = this.activity;
        int filter;
        if (id == R.id.filter_paused) {
            // 16 is 1 << 4, so only state 4 shows.
            filter = 16;
        } else if (id == R.id.filter_completed) {
            // 96 is 1 << 5 plus 1 << 6, so states 5 and 6 show.
            filter = 96;
        } else if (id == R.id.filter_failed) {
            filter = 128;
        } else if (id == R.id.filter_all) {
            // -1 has every bit set, so every state passes.
            filter = -1;
        } else if (id == R.id.filter_custom) {
            filter = activity.customFilter;
        } else {
            // Any other id gets 78, which is states 1, 2, 3 and 6.
            filter = 78;
        }
        activity.customFilterOn = id == R.id.filter_custom;
        activity.listState.filter = filter;
        activity.loadDownloads(false);
    }

    @Override
    public final void onRefresh() {
        activity.loadDownloads(true);
    }
}
