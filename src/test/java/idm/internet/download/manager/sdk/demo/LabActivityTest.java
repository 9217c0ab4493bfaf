/*
 * Checks the text LabActivity builds from its fixed sample data: batch and retry lines, getter and
 * size lines, one fixture row per code, and which items a retry would send. Each test starts the
 * activity with a plain intent and reads views by id through Screens.text.
 */
package idm.internet.download.manager.sdk.demo;

import static idm.internet.download.manager.sdk.demo.Screens.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.Result;

@RunWith(RobolectricTestRunner.class)
public class LabActivityTest {

    /** Started the way the main screen's menu starts it: a plain intent for the class. */
    private static ActivityController<LabActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabActivity.class);
        return Robolectric.buildActivity(LabActivity.class, intent).setup();
    }

    @Test
    public void batchLinesAndRetryLinesKeptAcrossRecreation() {
        ActivityController<LabActivity> controller = start();
        LabActivity activity = controller.get();
        // Five sample items, two of which count as done, give the closing summary line.
        assertEquals("Batch: OK\n1. OK · lab-1\n2. Accepted; 1DM is carrying it out · lab-2\n"
                + "3. Already exists · lab-3\n4. 1DM is busy; try again\n5. Cancelled\n"
                + "OK · 2 of 5 items done", text(activity, R.id.batch_lines));
        // The retry lines stay hidden until the retry button is pressed.
        assertEquals(View.GONE, activity.retryLines.getVisibility());

        activity.findViewById(R.id.batch_retry).performClick();
        // Items 4 and 5, busy and cancelled, are the ones a retry would send.
        assertEquals("Retry sends items 4, 5", activity.retryLines.getText().toString());

        // Recreation must keep both the text and the visibility of the retry lines.
        activity = controller.recreate().get();
        assertEquals(View.VISIBLE, activity.retryLines.getVisibility());
        assertEquals("Retry sends items 4, 5", activity.retryLines.getText().toString());
    }

    @Test
    public void getterAndSizeLines() {
        LabActivity activity = start().get();
        assertEquals("Granted: read, add, control, open files, all downloads", text(activity, R.id.getter_granted));
        assertEquals("Handshake: 1, 16 · version 1", text(activity, R.id.getter_handshake));
        assertEquals("Sizes: 100 ids per list · 60 KiB per part · 112 · 10 MB per torrent · 208 · 272 KiB per add",
                text(activity, R.id.size_lines));
    }

    @Test
    public void oneFixtureRowPerListedCodePlusTwo() {
        ViewGroup host = start().get().findViewById(R.id.fixtures);
        // Rows 0 to 27 are the listed codes, and rows 28 and 29 are the two extra cases.
        assertEquals(30, host.getChildCount());
        assertRow(host.getChildAt(0), "CODE_OK", "OK\nSuccess");
        assertRow(host.getChildAt(5), "ERROR_PERMISSION_DENIED",
                "Permission not granted · missing: add, open files\nCan be retried\nOffers: Grant");
        assertRow(host.getChildAt(8), "ERROR_INVALID_ARGUMENT", "Invalid argument\nRetrying will not help");
        assertRow(host.getChildAt(11), "ERROR_FOLDER_ACCESS_REQUIRED", "1DM needs access to the folder"
                + " · folder: /storage/emulated/0/Download/Lab\nCan be retried\nOffers: Allow folder access");
        // The busy row carries the retry delay and a pending-command note.
        assertRow(host.getChildAt(16), "ERROR_BUSY", "1DM is busy; try again · retry after 2.0 s"
                + " · a command for it is pending\nCan be retried\n1DM is busy; try again later");
        assertRow(host.getChildAt(23), "ERROR_NOT_INSTALLED",
                "1DM is not installed\nCan be retried\nOffers: Install or update 1DM");
        assertRow(host.getChildAt(27), "ERROR_SDK_UPDATE_REQUIRED",
                "This app's 1DM SDK is too old for the installed 1DM\nRetrying will not help");
        // An add of an id that is already known reports success without starting again.
        assertRow(host.getChildAt(28), "CODE_OK (an add of an id 1DM already has)",
                "Already in 1DM (lab-3); not started again\nSuccess");
        // An unlisted code falls back to an unknown row that cannot be retried.
        assertRow(host.getChildAt(29), "Unknown (9999)", "Unknown code 9999\nRetrying will not help");
    }

    private static void assertRow(View row, String title, String lines) {
        assertEquals(title, text(row, R.id.fixture_title));
        assertEquals(lines, text(row, R.id.fixture_lines));
    }

    /** Retried: the recoverable codes plus 100, 118, 202 and 203; 107 without a folder is not. */
    @Test
    public void retryTargetsFollowTheRetriedCodes() {
        LabActivity activity = start().get();
        Result batch = new Result();
        // Items are counted from 1: codes 100, 101, 113, 200, 202, 203 and 118 sit at items 3, 4,
        // 7, 9, 10, 11 and 12.
        batch.itemCodes = new int[] {0, 1, 100, 101, 104, 107, 113, 116, 200, 202, 203, 118};
        activity.showRetryLines(batch);
        // Codes 0, 1, 104, 116 and 107 are left out; this Result sets only itemCodes, so 107 has
        // no folder.
        assertEquals("Retry sends items 3, 4, 7, 9, 10, 11, 12", activity.retryLines.getText().toString());

        batch.itemCodes = new int[] {0, 104, 106};
        activity.showRetryLines(batch);
        assertEquals("Retry sends no item", activity.retryLines.getText().toString());
        // The lines show even when nothing would be sent.
        assertEquals(View.VISIBLE, activity.retryLines.getVisibility());
    }
}
