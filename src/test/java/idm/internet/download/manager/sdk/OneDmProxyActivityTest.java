/*
 * Builds OneDmProxyActivity under Robolectric from an intent that holds a recording ResultReceiver
 * and, unless told otherwise, a PendingIntent aimed at the host package. Each test then checks the
 * single report the proxy sends. Code 1 means the host screen ran, and the bundle carries that
 * screen's result. Code 2 means no sender was given, and code 3 means sending failed. Every test
 * asserts that the receiver saw exactly one code.
 */
package idm.internet.download.manager.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The proxy starts the host's PendingIntent for a result and reports to the receiver once. */
@RunWith(RobolectricTestRunner.class)
public class OneDmProxyActivityTest {
    /**
     * The prefix of every extra name the proxy reads and writes, as in EXTRA + "proxy.RECEIVER".
     */
    static final String EXTRA = "idm.internet.download.manager.sdk.";

    /** Records what the proxy reports. */
    static final class Receiver extends ResultReceiver {
        final List<Integer> codes = new ArrayList<>();
        Bundle data;

        Receiver() {
            // With no Handler, send calls onReceiveResult on the sending thread, so reports can be
            // asserted at once.
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            codes.add(resultCode);
            data = resultData;
        }
    }

    final Receiver receiver = new Receiver();

    ActivityController<OneDmProxyActivity> proxy(boolean withSender) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneDmProxyActivity.class)
                .putExtra(EXTRA + "proxy.RECEIVER", receiver);
        if (withSender) {
            Intent grant = new Intent("grant").setPackage("idm.internet.download.manager");
            // The sender is the only thing the proxy launches; leaving it out drives the code 2
            // path.
            intent.putExtra(EXTRA + "proxy.SENDER", PendingIntent.getActivity(
                    RuntimeEnvironment.getApplication(), 0, grant, PendingIntent.FLAG_IMMUTABLE));
        }
        return Robolectric.buildActivity(OneDmProxyActivity.class, intent);
    }

    @Test
    public void reportsTheHostScreensResultOnce() {
        ActivityController<OneDmProxyActivity> controller = proxy(true).setup();
        OneDmProxyActivity activity = controller.get();
        // The host screen was started for a result with request code 1, which the call below
        // reuses.
        assertEquals(1, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Intent data = new Intent().putExtra(EXTRA + "extra.PERMISSIONS", 5L).putExtra(EXTRA + "extra.FOLDER", "/dl");
        activity.onActivityResult(1, Activity.RESULT_OK, data);
        // Destroying the activity after the answer must not add a second report.
        controller.pause().stop().destroy();
        assertEquals(List.of(1), receiver.codes);
        assertEquals(Activity.RESULT_OK, receiver.data.getInt("resultCode"));
        // The result extras come back under the plain keys permissions and folder, with their
        // values unchanged.
        assertEquals(5L, receiver.data.getLong("permissions"));
        assertEquals("/dl", receiver.data.getString("folder"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leftWithoutAResultReportsResultCodeZero() {
        ActivityController<OneDmProxyActivity> controller = proxy(true).setup();
        // Recreation does not start the host screen again.
        controller.recreate();
        assertNull(shadowOf(controller.get()).getLastIntentSenderRequest());
        // Finishing with no answer still yields code 1, with result code 0 and no permissions key.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertEquals(List.of(1), receiver.codes);
        assertEquals(0, receiver.data.getInt("resultCode"));
        assertTrue(!receiver.data.containsKey("permissions"));
    }

    @Test
    public void missingSenderReportsTwo() {
        OneDmProxyActivity activity = proxy(false).setup().get();
        assertEquals(List.of(2), receiver.codes);
        // No bundle comes with code 2, and nothing was launched.
        assertNull(receiver.data);
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendIntentExceptionReportsThree() {
        ActivityController<OneDmProxyActivity> controller = proxy(true);
        // The shadow is told to throw before setup, so the failure hits the launch made while the
        // activity is created.
        shadowOf(controller.get()).setThrowIntentSenderException(true);
        controller.setup();
        assertEquals(List.of(3), receiver.codes);
        assertTrue(controller.get().isFinishing());
    }
}
