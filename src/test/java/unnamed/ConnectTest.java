package unnamed;

import static idm.internet.download.manager.sdk.demo.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import idm.internet.download.manager.host.StandInHost;

import java.time.Duration;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Finds the installed host, binds, handshakes and keeps the granted mask. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Before
    public void freshScheduler() {
        // Clearing the static instance makes the next OneDmClient.create build a new scheduler;
        // without it, a pipeline and session from an earlier test would answer this one.
        OneDmScheduler.instance = null;
    }

    @Test
    public void connectsToTheInstalledHostAndAnswersTheCheck() {
        StandInHost host = StandInHost.install();
        // The app holds READ and ADD, but the check below asks only READ, so the expected answer
        // is READ alone, not the whole grant.
        host.grant(StandInHost.READ | StandInHost.ADD);
        Context app = RuntimeEnvironment.getApplication();
        OneDmClient client = OneDmClient.create(app, OneDmClientTest.PLUS, OneDmClientTest.ONE);
        // -1 marks "no answer yet", because a request that found no usable host answers 0, as the
        // last test shows.
        AtomicLong granted = new AtomicLong(-1L);
        client.requestStatus(StandInHost.READ, granted::set);
        waitFor(() -> granted.get() != -1L);
        // The check with its mask, after a handshake the host accepted (it refuses protocol versions below 1).
        assertEquals(StandInHost.READ, granted.get());
        DownloadScheduler pipeline = client.sdk.pipelineFor(OneDmClientTest.ONE);
        synchronized (pipeline.lock) {
            // After an accepted handshake the pipeline is at phase 2, and its position equals the
            // mask the host keeps for this app's package.
            assertEquals(2, pipeline.phase);
            assertEquals(host.granted(app.getPackageName()), pipeline.position);
        }
    }

    @Test
    public void aBusyHostIsAskedAgainAfterABackoff() {
        // busy = 2 makes the first two handshakes answer 112, so the mask comes from the third,
        // and three calls of code 1 are recorded.
        TestHost host = new TestHost().install(OneDmClientTest.ONE, 10267);
        host.busy = 2;
        OneDmClient client = OneDmClient.create(RuntimeEnvironment.getApplication(), OneDmClientTest.ONE);
        AtomicLong granted = new AtomicLong(-1L);
        client.requestStatus(1L, granted::set);
        // TestHost.await advances the main looper in 10 ms steps, so the backoff delays posted
        // there can elapse.
        TestHost.await(() -> granted.get() != -1L);
        assertEquals(1L, granted.get());
        assertEquals(3, host.calls.stream().filter(c -> c == 1).count());
    }

    @Test
    public void closesTheSessionWhenIdleForAMinute() {
        StandInHost.install();
        OneDmClient client = OneDmClient.create(RuntimeEnvironment.getApplication(), OneDmClientTest.ONE);
        AtomicLong granted = new AtomicLong(-1L);
        client.requestStatus(1L, granted::set);
        waitFor(() -> granted.get() != -1L);
        DownloadScheduler pipeline = client.sdk.pipelineFor(OneDmClientTest.ONE);
        // 61 seconds of looper time takes the session just past a minute of idleness.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The unbind shows up as one entry in the shadow's list of unbound connections.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() == 1);
        synchronized (pipeline.lock) {
            assertNull(pipeline.session);
            assertEquals(0, pipeline.phase);
        }
    }

    @Test
    public void anOldHostIsReportedWithoutBinding() {
        StandInHost.install(OneDmClientTest.ONE, StandInHost.OLD);
        OneDmClient client = OneDmClient.create(RuntimeEnvironment.getApplication(), OneDmClientTest.ONE);
        DownloadOperations operations = new DownloadOperations(new DebugLog());
        OperationRecord availability = operations.createOperation("availability", client);
        client.registerListener(new LongValueListener(operations, availability));
        waitFor(() -> availability.done);
        // The old host is reported through the listener as 201, before any request is made.
        assertEquals(201L, availability.code);
        AtomicLong granted = new AtomicLong(-1L);
        client.requestStatus(1L, granted::set);
        waitFor(() -> granted.get() != -1L);
        // A request that found no usable host reports no value.
        assertEquals(0L, granted.get());
        // No service connection was ever bound to the old host.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // Resolving PLUS, which this test never installs, gives 200, a code distinct from the 201
        // of the installed but old ONE.
        assertEquals(200, client.sdk.resolveSafely(new String[] {OneDmClientTest.PLUS}).code);
    }
}
