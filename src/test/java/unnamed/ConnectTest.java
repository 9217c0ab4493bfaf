package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** K2: finds the installed host, binds, handshakes and keeps the granted mask. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Before
    public void freshScheduler() {
        OneDmScheduler.instance = null;
    }

    @Test
    public void connectsToTheInstalledHostAndAnswersTheCheck() {
        TestHost host = new TestHost().install(OneDmClientTest.ONE, 10267);
        Context app = RuntimeEnvironment.getApplication();
        OneDmClient client = OneDmClient.create(app, OneDmClientTest.PLUS, OneDmClientTest.ONE);
        AtomicLong granted = new AtomicLong(-1L);
        client.requestStatus(1L, granted::set);
        TestHost.await(() -> granted.get() != -1L);
        assertEquals(1L, granted.get());
        // Handshake (protocol version 1), then the check with its mask.
        assertEquals(Integer.valueOf(1), host.calls.get(0));
        assertEquals("1", host.args.get(0));
        assertEquals(Integer.valueOf(17), host.calls.get(1));
        assertEquals("1", host.args.get(1));
        DownloadScheduler pipeline = client.sdk.pipelineFor(OneDmClientTest.ONE);
        synchronized (pipeline.lock) {
            assertEquals(2, pipeline.phase);
            assertEquals(3L, pipeline.position);
        }
    }

    @Test
    public void aBusyHostIsAskedAgainAfterABackoff() {
        TestHost host = new TestHost().install(OneDmClientTest.ONE, 10267);
        host.busy = 2;
        OneDmClient client = OneDmClient.create(RuntimeEnvironment.getApplication(), OneDmClientTest.ONE);
        AtomicLong granted = new AtomicLong(-1L);
        client.requestStatus(1L, granted::set);
        TestHost.await(() -> granted.get() != -1L);
        assertEquals(1L, granted.get());
        assertEquals(3, host.calls.stream().filter(c -> c == 1).count());
    }

    @Test
    public void closesTheSessionWhenIdleForAMinute() {
        new TestHost().install(OneDmClientTest.ONE, 10267);
        OneDmClient client = OneDmClient.create(RuntimeEnvironment.getApplication(), OneDmClientTest.ONE);
        AtomicLong granted = new AtomicLong(-1L);
        client.requestStatus(1L, granted::set);
        TestHost.await(() -> granted.get() != -1L);
        DownloadScheduler pipeline = client.sdk.pipelineFor(OneDmClientTest.ONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() == 1);
        synchronized (pipeline.lock) {
            assertNull(pipeline.session);
            assertEquals(0, pipeline.phase);
        }
    }

    @Test
    public void anOldHostIsReportedWithoutBinding() {
        TestHost host = new TestHost().install(OneDmClientTest.ONE, 10266);
        OneDmClient client = OneDmClient.create(RuntimeEnvironment.getApplication(), OneDmClientTest.ONE);
        DownloadOperations operations = new DownloadOperations(new DebugLog());
        OperationRecord availability = operations.createOperation("availability", client);
        client.registerListener(new LongValueListener(operations, availability));
        TestHost.await(() -> availability.done);
        assertEquals(201L, availability.code);
        AtomicLong granted = new AtomicLong(-1L);
        client.requestStatus(1L, granted::set);
        TestHost.await(() -> granted.get() != -1L);
        // A request that found no usable host reports no value.
        assertEquals(0L, granted.get());
        assertTrue(host.calls.isEmpty());
        assertEquals(200, client.sdk.resolveSafely(new String[] {OneDmClientTest.PLUS}).code);
    }
}
