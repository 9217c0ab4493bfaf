/*
 * Drives AccessActivity under Robolectric against a StandInHost from Screens.install, and each
 * test sets that host's grants and policy. Tests tick permission boxes and press check or request.
 * They then wait with Screens.waitFor for the result card and read its title and lines. Requests
 * pass through the proxy activity and are answered with HostScreen.answer. The last tests cover an
 * answer that arrives while the screen is stopped and a request that outlives its process.
 */
package idm.internet.download.manager.sdk.demo;

import static idm.internet.download.manager.sdk.demo.Screens.text;
import static idm.internet.download.manager.sdk.demo.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import idm.internet.download.manager.host.HostScreen;
import idm.internet.download.manager.host.StandInHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.OneDmClient;

/** The access screen against the stand-in host. */
@RunWith(RobolectricTestRunner.class)
public class AccessActivityTest {
    StandInHost host;
    ActivityController<AccessActivity> controller;
    AccessActivity activity;

    @Before
    public void setUp() {
        host = Screens.install();
        controller = Robolectric.buildActivity(AccessActivity.class).setup();
        activity = controller.get();
        // Every test starts from the point where the check button has become enabled.
        waitFor(() -> activity.checkButton.isEnabled());
    }

    void tick(int... ids) {
        // Checking a box fires its change listener just as a tap would.
        for (int id : ids) ((CompoundButton) activity.findViewById(id)).setChecked(true);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    String lines(String... lines) {
        // Builds the expected text of a multi-line view, one line per argument.
        return String.join("\n", lines);
    }

    void waitForCard() {
        waitFor(() -> activity.resultCard.getVisibility() == View.VISIBLE);
    }

    @Test
    public void tickingBoxesChangesTheAskText() {
        assertEquals(activity.getString(R.string.asks_for, "none"), text(activity, R.id.asks));
        tick(R.id.perm_files, R.id.perm_control);
        // The list follows a fixed order, not tick order: ticking files and then control reads as
        // control, open files.
        assertEquals(lines(activity.getString(R.string.asks_for, "control, open files"),
                activity.getString(R.string.asks_parent, "open files")), text(activity, R.id.asks));
        tick(R.id.perm_read, R.id.perm_delete_files);
        // Adding read and delete files swaps the parent line for the dangerous warning.
        assertEquals(lines(activity.getString(R.string.asks_for, "read, control, delete files, open files"),
                activity.getString(R.string.asks_dangerous)), text(activity, R.id.asks));
        // Overwrite and sign-ins need add.
        tick(R.id.perm_overwrite, R.id.perm_sign_ins, R.id.perm_all);
        // Only the parent line is checked; the other lines depend on the rest of the ticks.
        assertTrue(text(activity, R.id.asks).contains(activity.getString(R.string.asks_parent, "overwrite files, sign-ins")));
    }

    @Test
    public void checkListsEachAskedPermission() {
        host.grant(StandInHost.READ | StandInHost.ADD);
        tick(R.id.perm_read, R.id.perm_control);
        click(R.id.check);
        // The button stays off while the check is being answered and comes back once the card
        // shows.
        assertFalse(activity.checkButton.isEnabled());
        waitForCard();
        assertEquals(activity.getString(R.string.check_title), text(activity, R.id.result_title));
        // Only asked permissions appear: add is granted but was not asked, so it gets no line.
        assertEquals(lines(activity.getString(R.string.granted_line, "read"),
                activity.getString(R.string.not_granted_line, "control")), text(activity, R.id.result_lines));
        assertTrue(activity.checkButton.isEnabled());
    }

    void request() {
        click(R.id.request);
        // Returns once some activity start has been recorded.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void requestApprovedInTheHostsScreenListsTheGrant() {
        host.grant(StandInHost.READ);
        tick(R.id.perm_read, R.id.perm_add);
        request();
        // The request is routed through the SDK's proxy activity.
        assertEquals("idm.internet.download.manager.sdk.OneDmProxyActivity",
                shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
        // Approves the request in the host screen.
        HostScreen.answer(activity, true);
        waitForCard();
        assertEquals(activity.getString(R.string.request_title), text(activity, R.id.result_title));
        assertEquals(lines(activity.getString(R.string.granted_line, "read"),
                activity.getString(R.string.granted_line, "add")), text(activity, R.id.result_lines));
        // The host now holds the earlier grant plus the newly approved one.
        assertEquals(StandInHost.READ | StandInHost.ADD, host.granted(activity.getPackageName()));
    }

    @Test
    public void requestRefusedShowsTheCodeAndNoOpenButton() {
        tick(R.id.perm_add);
        request();
        // Refusing gives code 101, which can be retried but offers no action.
        HostScreen.answer(activity, false);
        waitForCard();
        assertEquals(OneDmClient.describeCode(101), text(activity, R.id.result_title));
        assertTrue(text(activity, R.id.result_lines).endsWith(activity.getString(R.string.recoverable_yes)));
        assertEquals(View.GONE, activity.resultActionButton.getVisibility());
        // A refused request leaves the button usable for another try.
        assertTrue(activity.requestButton.isEnabled());
    }

    @Test
    public void requestBlockedOffersToOpenTheHost() {
        // With others blocked, the host refuses at once, so no proxy start is awaited.
        host.setOthersAllowed(false);
        tick(R.id.perm_add);
        click(R.id.request);
        waitForCard();
        assertEquals(OneDmClient.describeCode(111), text(activity, R.id.result_title));
        assertTrue(text(activity, R.id.result_lines).endsWith(activity.getString(R.string.recoverable_yes)));
        assertEquals(View.VISIBLE, activity.resultActionButton.getVisibility());
        click(R.id.result_action);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The action button opens the host app's package.
        assertEquals(StandInHost.ONE, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void openHostStartsTheHostApp() {
        click(R.id.open_1dm);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent launch = shadowOf(activity).getNextStartedActivity();
        // Opening the host uses its main-action launch intent.
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(StandInHost.ONE, launch.getComponent().getPackageName());
    }

    @Test
    public void aCheckAnsweredWhileStoppedIsShownOnTheNextStart() {
        tick(R.id.perm_read);
        click(R.id.check);
        controller.pause().stop();
        // The client record for the pending check finishes while the screen is stopped.
        waitFor(() -> activity.app.downloadClient.peek(activity.pendingCheckId).done);
        // A stopped screen does not show the answer yet.
        assertEquals(View.GONE, activity.resultCard.getVisibility());
        controller.start();
        waitForCard();
        // Nothing is granted, so the card ends with the check_zero line.
        assertEquals(lines(activity.getString(R.string.not_granted_line, "read"), activity.getString(R.string.check_zero)),
                text(activity, R.id.result_lines));
    }

    @Test
    public void aRequestLostWithTheProcessIsTold() {
        tick(R.id.perm_add);
        request();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // A new process has a new client token.
        state.putString("token", "an earlier process");
        activity = Robolectric.buildActivity(AccessActivity.class).setup(state).get();
        // A request whose token differs from this process's token is reported as lost rather than
        // awaited.
        assertEquals(activity.getString(R.string.access_lost), text(activity, R.id.result_title));
        assertEquals(View.GONE, activity.resultLinesView.getVisibility());
        assertTrue(activity.requestButton.isEnabled());
    }
}
