package unnamed;

import static idm.internet.download.manager.sdk.demo.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import idm.internet.download.manager.host.HostScreen;
import idm.internet.download.manager.host.StandInHost;
import idm.internet.download.manager.sdk.demo.MainActivity;
import idm.internet.download.manager.sdk.demo.R;
import idm.internet.download.manager.sdk.demo.Screens;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The add-download sheet, opened by the main screen's add button, against the stand-in host. */
@RunWith(RobolectricTestRunner.class)
public class AddTaskFragmentTest {
    StandInHost host;
    ActivityController<MainActivity> controller;
    AddTaskFragment sheet;

    @Before
    public void setUp() {
        host = Screens.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.add).performClick();
        sheet = waitForSheet();
    }

    AddTaskFragment waitForSheet() {
        waitFor(() -> {
            AddTaskFragment found = (AddTaskFragment) controller.get().getSupportFragmentManager().findFragmentByTag("add");
            // submitButton is null before the sheet's view exists and is disabled until the sheet
            // is ready, so both are checked.
            return found != null && found.submitButton != null && found.submitButton.isEnabled();
        });
        return (AddTaskFragment) controller.get().getSupportFragmentManager().findFragmentByTag("add");
    }

    String status() {
        return sheet.statusView.getText().toString();
    }

    /** Submits and waits until the sheet shows the host's answer. */
    String submit() {
        sheet.submitButton.performClick();
        // The batch is read before waiting because a finished add clears the submission, as the
        // first test asserts.
        String batch = sheet.submission.batch;
        waitFor(() -> !sheet.isSubmitting());
        return batch;
    }

    @Test
    public void oneLinkWithItsOptionsReachesTheHost() {
        host.grant(StandInHost.ADD);
        sheet.linkInput.setText("http://example.com/f.zip");
        sheet.nameInput.setText("song.mp3");
        sheet.folderInput.setText(StandInHost.DEFAULT_FOLDER + "/music");
        sheet.connectionsInput.setText("4");
        // Headers are entered one per line as "Name: value"; the host receives the names and the
        // values as two lists, without the colon and the space after it.
        sheet.headersInput.setText("Cookie: a=1\nReferer: http://example.com/");
        // Starting paused reaches the host as autoStart false.
        sheet.startPausedSwitch.setChecked(true);
        sheet.wifiOnlySwitch.setChecked(true);
        String batch = submit();
        DownloadRequest added = host.optionsOf(batch);
        assertEquals("http://example.com/f.zip", added.url);
        assertEquals("song.mp3", added.name);
        assertEquals(StandInHost.DEFAULT_FOLDER + "/music", added.path);
        assertEquals(4, added.limit);
        assertEquals("[Cookie, Referer]", added.headerNames.toString());
        assertEquals("[a=1, http://example.com/]", added.headerValues.toString());
        assertTrue(added.wifiOnly);
        assertFalse(added.autoStart);
        // For a single link, the status joins the code's description with the folder path the host
        // received.
        assertEquals(OneDmClient.describeCode(2) + " · folder: " + added.path, status());
        assertNull(sheet.submission);
    }

    @Test
    public void anEmptyLinkIsRefusedWithItsMessage() {
        host.grant(StandInHost.ADD);
        // A pair with no audio link: item 0 is added and item 1 is refused with 104. Nothing in
        // that answer can be retried, so the retry button stays hidden.
        sheet.kindToggle.check(R.id.kind_pair);
        sheet.linkInput.setText("http://example.com/video");
        String batch = submit();
        assertEquals(OneDmClient.describeCode(104) + " · 1 of 2 items done", status());
        assertNull(host.find(batch + "-1"));
        // Nothing in the answer can be sent again.
        assertEquals(View.GONE, sheet.retryButton.getVisibility());
    }

    @Test
    public void aPairAddsTheLinkAndItsAudio() {
        host.grant(StandInHost.ADD);
        sheet.kindToggle.check(R.id.kind_pair);
        // The audio field is visible only for the pair kind.
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.audio_layout).getVisibility());
        sheet.linkInput.setText("http://example.com/video");
        sheet.audioInput.setText("http://example.com/audio");
        String batch = submit();
        assertEquals("http://example.com/video", host.optionsOf(batch + "-0").url);
        assertEquals("http://example.com/audio", host.optionsOf(batch + "-1").url);
        assertEquals(OneDmClient.describeCode(1) + " · 2 of 2 items done", status());
    }

    @Test
    public void manyLinksGoAsOneBatchWithOutcomesPerItem() {
        host.grant(StandInHost.ADD);
        sheet.kindToggle.check(R.id.kind_many);
        // Blank lines are skipped and CRLF endings and surrounding spaces are trimmed, so three
        // links become items 0 to 2 in order.
        sheet.linksInput.setText("http://example.com/a\n\nhttp://example.com/b\r\n  http://example.com/c  ");
        String batch = submit();
        for (int i = 0; i < 3; i++) {
            assertEquals("http://example.com/" + "abc".charAt(i), host.optionsOf(batch + "-" + i).url);
        }
        assertEquals(OneDmClient.describeCode(1) + " · 3 of 3 items done", status());
    }

    @Test
    public void aPickedTorrentIsStagedCheckedAndAdded() {
        host.grant(StandInHost.ADD);
        sheet.kindToggle.check(R.id.kind_torrent);
        sheet.getView().findViewById(R.id.torrent_pick).performClick();
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The shadow content resolver serves a small fixed body for the document, and the picker's
        // result is then delivered as if the user had chosen it.
        Uri document = Uri.parse("content://docs.test/document/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(document, new ByteArrayInputStream("d8:announce3:urle".getBytes()));
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
        // The picked document is copied to a staged file, and the sheet shows that file's name.
        waitFor(() -> sheet.torrentFile != null);
        File staged = sheet.torrentFile;
        assertEquals(staged.getName(), sheet.torrentNameView.getText().toString());
        String batch = submit();
        assertEquals(OneDmClient.describeCode(2) + " · folder: " + StandInHost.DEFAULT_FOLDER, status());
        // The torrent is found under the batch id itself, and with no folder entered, the host
        // used its default folder.
        assertEquals(4, host.find(batch).state);
        // Once added for good, the staged copy goes.
        waitFor(() -> !staged.exists());
    }

    @Test
    public void aTorrentWithoutTheAddPermissionOffersTheGrant() throws Exception {
        sheet.kindToggle.check(R.id.kind_torrent);
        // Picking is skipped by creating a staged file directly. ADD was never granted, so the
        // sheet does not send the file and offers the grant instead.
        sheet.torrentFile = new File(RuntimeEnvironment.getApplication().getNoBackupFilesDir(), "a.torrent");
        assertTrue(sheet.torrentFile.createNewFile());
        submit();
        assertEquals(sheet.getString(R.string.torrent_needs_add), status());
        assertEquals(sheet.getString(R.string.grant), sheet.fixButton.getText().toString());
        // Not sent: the staged file goes back to the picker.
        assertTrue(sheet.torrentFile.exists());
    }

    @Test
    public void folderCheckAnswersAndThePickGoesThroughTheHostsScreen() {
        String folder = "/storage/emulated/0/Movies";
        sheet.folderInput.setText(folder);
        sheet.folderCheckView.performClick();
        // folderOperation returns to 0 once no folder operation is outstanding. Without access,
        // the check ends with 107 and the fix button offers folder access.
        waitFor(() -> sheet.folderOperation == 0L);
        assertEquals(OneDmClient.describeCode(107) + " · folder: " + folder, status());
        assertEquals(sheet.getString(R.string.folder_access), sheet.fixButton.getText().toString());
        // The pick goes through the host's screen. After approval the status shows code 0 and the
        // fix button hides, and a second check confirms that the access holds.
        sheet.folderPickView.performClick();
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        HostScreen.answer(controller.get(), true);
        waitFor(() -> sheet.folderOperation == 0L);
        assertEquals(OneDmClient.describeCode(0) + " · folder: " + folder, status());
        assertEquals(View.GONE, sheet.fixButton.getVisibility());
        sheet.folderCheckView.performClick();
        waitFor(() -> sheet.folderOperation == 0L);
        assertEquals(OneDmClient.describeCode(0) + " · folder: " + folder, status());
    }

    @Test
    public void aMissingPermissionIsGrantedByTheFixAndRetrySendsTheSameIds() {
        sheet.kindToggle.check(R.id.kind_many);
        sheet.linksInput.setText("http://example.com/a\nhttp://example.com/b");
        String batch = submit();
        // Without ADD, both items fail with 101; the status names the missing permission and says
        // that a retry keeps the same ids.
        assertEquals(OneDmClient.describeCode(101) + " · 0 of 2 items done · missing: add\n"
                + sheet.getString(R.string.retry_same_ids), status());
        assertEquals(View.VISIBLE, sheet.retryButton.getVisibility());
        assertEquals(sheet.getString(R.string.grant), sheet.fixButton.getText().toString());
        sheet.fixButton.performClick();
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        HostScreen.answer(controller.get(), true);
        // guideOperation returns to 0 once the grant flow has ended.
        waitFor(() -> sheet.guideOperation == 0L);
        assertEquals(View.GONE, sheet.fixButton.getVisibility());
        sheet.retryButton.performClick();
        waitFor(() -> !sheet.isSubmitting());
        assertEquals(OneDmClient.describeCode(1) + " · 2 of 2 items done", status());
        // The retry reuses the batch id, so item 1 is found under the original batch plus "-1".
        assertEquals("http://example.com/b", host.optionsOf(batch + "-1").url);
    }

    /** Approves the host screens the guided add opens, one after another, until it ends. */
    String answerGuidedSteps() {
        sheet.submitButton.performClick();
        String batch = sheet.submission.batch;
        while (sheet.isSubmitting()) {
            // Each pass waits for either the end of the add or a newly started host screen, and
            // approves the screen only while the add is still running.
            waitFor(() -> !sheet.isSubmitting() || shadowOf(controller.get()).peekNextStartedActivity() != null);
            if (sheet.isSubmitting()) HostScreen.answer(controller.get(), true);
        }
        return batch;
    }

    @Test
    public void aGuidedAddTakesTheGrantAndFolderStepsForEveryItem() {
        host.grant(StandInHost.ADD);
        sheet.kindToggle.check(R.id.kind_pair);
        sheet.linkInput.setText("http://example.com/video");
        sheet.audioInput.setText("http://example.com/audio");
        sheet.folderInput.setText("/storage/emulated/0/Lectures");
        sheet.overwriteSwitch.setChecked(true);
        sheet.guidedSwitch.setChecked(true);
        // The guided pair goes through the grant and folder steps for both items, and item 1 is
        // stored in the chosen folder.
        String batch = answerGuidedSteps();
        assertEquals(OneDmClient.describeCode(1) + " · 2 of 2 items done", status());
        assertEquals("/storage/emulated/0/Lectures", host.optionsOf(batch + "-1").path);
    }

    @Test
    public void aGuidedSingleLinkTakesTheGrantStep() {
        host.grant(StandInHost.ADD);
        sheet.linkInput.setText("http://example.com/lecture.mp4");
        sheet.overwriteSwitch.setChecked(true);
        sheet.guidedSwitch.setChecked(true);
        String batch = answerGuidedSteps();
        assertEquals(OneDmClient.describeCode(1) + " · 1 of 1 items done", status());
        assertEquals("http://example.com/lecture.mp4", host.optionsOf(batch).url);
    }

    @Test
    public void aPendingAddSurvivesRecreatingTheSheet() {
        host.grant(StandInHost.ADD);
        sheet.linkInput.setText("http://example.com/f.zip");
        SubmissionState pending;
        // The host answers only once it is let go, after the recreation.
        synchronized (host) {
            sheet.submitButton.performClick();
            pending = sheet.submission;
            controller.recreate();
            AddTaskFragment recreated = (AddTaskFragment) controller.get().getSupportFragmentManager().findFragmentByTag("add");
            assertNotSame(sheet, recreated);
            sheet = recreated;
            // The new sheet holds the same SubmissionState instance, so the pending add is carried
            // over and not sent again.
            assertSame(pending, sheet.submission);
            assertTrue(sheet.isSubmitting());
        }
        waitFor(() -> !sheet.isSubmitting());
        // Once the lock is released, the host answers the original batch, and the recreated sheet
        // shows the result.
        assertEquals(OneDmClient.describeCode(1) + " · folder: " + StandInHost.DEFAULT_FOLDER, status());
        assertEquals("http://example.com/f.zip", host.optionsOf(pending.batch).url);
    }

    // The rule the retry rests on.

    @Test
    public void retryKeepsOnlyTheItemsThatMayBeSentAgain() {
        // A three-link submission is built by hand and tied to a real operation record, so
        // onOperation can be fed chosen item codes without going through the host.
        SubmissionState submission = new SubmissionState(2, "default", false, "B", "a\nb\nc", "", new TorrentRequestOptions(), null);
        OperationRecord record = sheet.app.downloadClient.createOperation("add", null, Collections.EMPTY_LIST, true, false);
        submission.operation = record.id;
        submission.state = 2;
        sheet.setSubmission(submission);
        // b was added before (106, final), a and c need a grant (101).
        record.result = Result.fromCode(101);
        record.result.itemCodes = new int[] {101, 106, 101};
        sheet.onOperation(record);
        // Only items with code 101 are kept: positions 0 and 2, while b's final 106 is dropped.
        assertEquals("[0, 2]", Arrays.toString(submission.positions));
        // The retry's answers map back through the earlier positions.
        record.result.itemCodes = new int[] {106, 101};
        // State is set back so the second reply is handled the same way as the first.
        submission.state = 2;
        sheet.onOperation(record);
        // The retry's items 0 and 1 stand for original positions 0 and 2. Item 0 is now final
        // (106) and is dropped, while item 1 still needs a grant, which leaves position 2.
        assertEquals("[2]", Arrays.toString(submission.positions));
    }
}
