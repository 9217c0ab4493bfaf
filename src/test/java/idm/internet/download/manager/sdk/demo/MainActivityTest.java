package idm.internet.download.manager.sdk.demo;

import static idm.internet.download.manager.sdk.demo.Screens.text;
import static idm.internet.download.manager.sdk.demo.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.ChipGroup;

import idm.internet.download.manager.host.HostScreen;
import idm.internet.download.manager.host.StandInHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AddTaskFragment;
import unnamed.AppEntry;
import unnamed.OneDmClient;
import unnamed.OperationRecord;
import unnamed.Result;

/** The main screen against the stand-in host. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final long READ = StandInHost.READ, CONTROL = StandInHost.CONTROL, ALL = StandInHost.ALL_DOWNLOADS;
    StandInHost host;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        // Resets the SDK scheduler and installs a new host, so grants and downloads from one test
        // never reach another.
        host = Screens.install();
    }

    /** Starts the screen and waits until the status and the first read have settled. */
    void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Without this wait, assertions could see the checking title or a first read that has not
        // finished.
        waitFor(this::settled);
    }

    boolean settled() {
        return !text(activity, R.id.status_title).equals(activity.getString(R.string.status_checking))
                && !activity.refreshLayout.isRefreshing();
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The rows' titles as the list shows them. */
    List<String> rows() {
        RecyclerView list = activity.findViewById(R.id.list);
        // Idles briefly so posted adapter updates run, then measures and lays out the list at a
        // fixed 1080x1920 size so its child views reflect the current data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children that have been laid out are read, so a list taller than 1920 pixels
            // would report just the rows that fit.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    void clickRow(int index) {
        // rows() lays the list out first, so getChildAt(index) returns a current row for the
        // click.
        rows();
        ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(index).performClick();
    }

    /** The text of the snackbar on screen, or null. */
    String snackbar() {
        View view = activity.findViewById(R.id.snackbar_text);
        // The snackbar's text view can be found only while a bar is on screen, so null here means
        // no snackbar is shown.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    @Test
    public void statusCardOffersGrantAndItsButtonGrants() {
        open();
        // The action button is waited for because it appears only once the access state has been
        // read.
        waitFor(() -> shown(R.id.status_action));
        assertEquals(activity.getString(R.string.status_ready), text(activity, R.id.status_title));
        assertEquals(activity.getString(R.string.grant), text(activity, R.id.status_action));

        activity.findViewById(R.id.status_action).performClick();
        // The grant button opens the host's approval screen, and HostScreen.answer approves it.
        // The button hides once the host reports the grant, and only READ is granted, so the
        // access line reads just "read".
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        HostScreen.answer(activity, true);
        waitFor(() -> !shown(R.id.status_action));
        assertEquals(READ, host.granted(activity.getPackageName()));
        assertEquals("Access: read", text(activity, R.id.status_access));
    }

    @Test
    public void statusCardOffersTheUpdateOfAnOldHost() {
        // Replaces the host with an OLD version under ONE: the card offers an update, and its
        // button opens the store entry for that package.
        StandInHost.install(StandInHost.ONE, StandInHost.OLD);
        open();
        assertEquals(activity.getString(R.string.status_update), text(activity, R.id.status_title));
        assertEquals(activity.getString(R.string.update), text(activity, R.id.status_action));
        activity.findViewById(R.id.status_action).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + StandInHost.ONE, store.getDataString());
    }

    @Test
    public void listShowsTheHostsDownloadsInKeyOrderUnderEachChip() {
        host.grant(READ | ALL);
        host.add("b", "b.bin", 2);
        host.add("p", "p.bin", 4);
        host.add("a", "a.bin", 1);
        open();
        // The default chip lists b.bin before a.bin, which is the host's order and not name order.
        // It leaves out p.bin, the only entry added with state 4, and the paused chip below shows
        // p.bin alone.
        assertEquals(Arrays.asList("b.bin", "a.bin"), rows());

        activity.findViewById(R.id.filter_paused).performClick();
        // Each chip change starts a new read, and waiting for refreshing to end keeps rows from
        // the previous chip out of the assertion.
        waitFor(() -> !activity.refreshLayout.isRefreshing());
        assertEquals(Arrays.asList("p.bin"), rows());
        activity.findViewById(R.id.filter_failed).performClick();
        waitFor(() -> !activity.refreshLayout.isRefreshing());
        assertEquals(Arrays.asList(), rows());
        // When a filter matches nothing, the empty view is shown instead of rows.
        assertTrue(shown(R.id.empty));
    }

    @Test
    public void customFilterShowsTheChosenStatesAndSurvivesRecreation() {
        host.grant(READ | ALL);
        host.add("b", "b.bin", 2);
        host.add("c", "c.bin", 5);
        host.add("f", "f.bin", 7);
        open();
        activity.findViewById(R.id.filter_custom).performClick();
        // The custom chip opens a multi-choice dialog of states, which is taken from the latest
        // dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Paused and Failed are chosen at first (144); Completed is added.
        dialog.getListView().performItemClick(null, 4, 4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !activity.refreshLayout.isRefreshing());
        // With Completed added, c.bin (state 5) and f.bin (state 7) are shown, and b.bin (state 2)
        // is not.
        assertEquals(Arrays.asList("c.bin", "f.bin"), rows());

        // recreate() builds a new activity instance, which must come back with the custom chip
        // checked and the same chosen states to show the same two rows.
        controller.recreate();
        activity = controller.get();
        waitFor(this::settled);
        assertEquals(R.id.filter_custom, ((ChipGroup) activity.findViewById(R.id.filters)).getCheckedChipId());
        assertEquals(Arrays.asList("c.bin", "f.bin"), rows());
    }

    @Test
    public void changesInTheHostReachTheListWithoutAReload() {
        host.grant(READ | ALL);
        host.add("a", "a.bin", 2);
        open();
        // Every read starts a new list generation; the changes come without one.
        int generation = activity.listState.generation;
        host.add("n", "n.bin", 2);
        // rows() idles and lays the list out on each poll, so the new row appears as soon as the
        // host's change notice has been applied.
        waitFor(() -> rows().equals(Arrays.asList("a.bin", "n.bin")));
        host.remove("a");
        waitFor(() -> rows().equals(Arrays.asList("n.bin")));
        // The unchanged generation shows that the add and the remove arrived as changes and not as
        // a fresh read.
        assertEquals(generation, activity.listState.generation);
        // Losing read access empties the list and brings the grant button back.
        host.revoke(READ);
        waitFor(() -> rows().isEmpty() && shown(R.id.status_action));
        assertEquals(activity.getString(R.string.grant), text(activity, R.id.status_action));
    }

    @Test
    public void selectedRowsArePausedFromTheActionMode() {
        host.grant(READ | CONTROL | ALL);
        host.add("a", "a.bin", 2);
        host.add("b", "b.bin", 2);
        host.add("c", "c.bin", 2);
        open();
        clickRow(0);
        clickRow(2);
        // Clicking rows 0 and 2 selects a and c, and the action mode title counts the selection.
        assertEquals("2 selected", activity.actionMode.getTitle().toString());

        activity.actionMode.getMenu().performIdentifierAction(R.id.action_pause, 0);
        // Choosing pause closes the action mode at once, before the operations finish.
        assertNull(activity.actionMode);
        // Only the selected a and c are paused, while b keeps state 2 and is the one row left
        // under the default chip.
        waitFor(() -> host.find("a").state == 4 && host.find("c").state == 4);
        assertEquals(2, host.find("b").state);
        waitFor(() -> rows().equals(Arrays.asList("b.bin")) && snackbar() != null);
        // One result per download; the second waits until the first bar is gone.
        assertTrue(snackbar(), snackbar().matches("Pause [ac]: " + OneDmClient.describeCode(0)));
    }

    @Test
    public void failedOperationShowsItsSnackbarWhoseActionRunsTheFix() {
        // Only READ is granted, so pausing fails: the snackbar names the missing control
        // permission and offers a grant action.
        host.grant(READ | ALL);
        host.add("a", "a.bin", 2);
        open();
        clickRow(0);
        activity.actionMode.getMenu().performIdentifierAction(R.id.action_pause, 0);
        waitFor(() -> snackbar() != null);
        assertTrue(snackbar(), snackbar().startsWith("Pause a: ") && snackbar().contains("missing: control"));
        TextView action = activity.findViewById(R.id.snackbar_action);
        assertEquals(activity.getString(R.string.grant), action.getText().toString());

        // The snackbar action runs the grant flow. Once the host reports CONTROL, the grant's own
        // result replaces the bar with "Grant: OK".
        action.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        HostScreen.answer(activity, true);
        waitFor(() -> (host.granted(activity.getPackageName()) & CONTROL) != 0);
        waitFor(() -> "Grant: OK".equals(snackbar()));
    }

    @Test
    public void toolbarOpensTheOtherScreensAndAddOpensTheSheet() {
        open();
        MaterialToolbar toolbar = activity.findViewById(R.id.toolbar);
        // Items and screens are parallel arrays, and each menu item must start the activity at the
        // same index.
        int[] items = {R.id.menu_access, R.id.menu_settings, R.id.menu_lab};
        Class<?>[] screens = {AccessActivity.class, SettingsActivity.class, LabActivity.class};
        for (int i = 0; i < items.length; i++) {
            toolbar.getMenu().performIdentifierAction(items[i], 0);
            // getNextStartedActivity consumes the intent, so each pass sees only the launch its
            // own menu item caused.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.add).performClick();
        // The looper is idled because the sheet is added by a fragment transaction, which must run
        // before the "add" tag can be found.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("add") instanceof AddTaskFragment);
    }

    // The rules the list rests on: a read reply is merged in key order, changes that came during the
    // read win, and a reply to a read that is no longer current is dropped.

    /** Delivers a read reply with these entries to the read the screen is waiting for. */
    void answerRead(AppEntry... entries) {
        // The pending read's operation is cancelled, and a record with the same id is built by
        // hand, so the screen takes this reply as the answer to the read it is waiting for.
        long id = activity.pendingReadId;
        activity.app.downloadClient.cancel(id);
        OperationRecord read = new OperationRecord(id, "read", activity.observedTask, List.of(), false, false);
        // Code 0 with entries attached is the success reply that the merge rules act on.
        read.result = Result.fromCode(0);
        read.result.entries = Arrays.asList(entries);
        activity.onOperation(read);
    }

    static AppEntry entry(String id, long sortKey, int state) {
        AppEntry entry = new AppEntry();
        // The id doubles as the label, so rows() returns the ids.
        entry.id = entry.label = id;
        entry.sortKey = sortKey;
        entry.state = state;
        return entry;
    }

    @Test
    public void readRepliesAreShownInKeyOrder() {
        host.grant(READ);
        open();
        activity.loadDownloads(false);
        // Entries arrive with keys 3, 2, 1 and are shown as a, b, c.
        answerRead(entry("c", 3, 2), entry("b", 2, 2), entry("a", 1, 2));
        assertEquals(Arrays.asList("a", "b", "c"), rows());
        activity.loadDownloads(false);
        // The second reply adds p with key 0 and state 4, which the default chip leaves out, so
        // the rows stay a, b, c.
        answerRead(entry("a", 1, 2), entry("c", 3, 2), entry("b", 2, 2), entry("p", 0, 4));
        assertEquals(Arrays.asList("a", "b", "c"), rows());
    }

    @Test
    public void changesDuringAReadWinOverItsReply() {
        host.grant(READ);
        open();
        activity.loadDownloads(false);
        // While the read runs, b changes to state 4, c is marked removed by a null in pending, and
        // d is added. The reply a, b, c then yields a and d: b is hidden by its newer state, c
        // stays removed, and d is kept though the reply lacks it.
        activity.listState.update(entry("b", 2, 4));
        activity.listState.pending.put("c", null);
        activity.listState.update(entry("d", 4, 2));
        answerRead(entry("a", 1, 2), entry("b", 2, 2), entry("c", 3, 2));
        assertEquals(Arrays.asList("a", "d"), rows());
    }

    @Test
    public void aReplyToAReadThatWasResetIsDropped() {
        host.grant(READ);
        open();
        activity.loadDownloads(false);
        // Access is lost while the read runs (AccessStateUpdater): the read is reset.
        activity.listState.accessMask = READ;
        // Mask 0 after accessMask READ counts as losing access, which resets the read, so the
        // reply to the old id adds nothing.
        activity.observer.updateAccess(0L, true);
        answerRead(entry("a", 1, 2));
        assertEquals(Arrays.asList(), rows());
        assertTrue(shown(R.id.empty));
    }
}
