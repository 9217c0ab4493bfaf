package unnamed;

import static idm.internet.download.manager.sdk.demo.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import idm.internet.download.manager.host.StandInHost;
import idm.internet.download.manager.sdk.demo.Screens;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests reach the host and the answers, also those sent on the listener stream, come back. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    /**
     * Set anew before each test by connect.
     */
    StandInHost host;
    OneDmClient client;

    @Before
    public void connect() {
        // Screens.install returns the StandInHost the client for ONE connects to.
        host = Screens.install();
        client = OneDmClient.create(RuntimeEnvironment.getApplication(), OneDmClientTest.ONE);
    }

    /** A host that records the calls, for the faults and the pieces the stand-in does not show. */
    TestHost faultyHost() {
        return new TestHost().install(OneDmClientTest.ONE, 20300);
    }

    Result send(DownloadTaskParams message) {
        AtomicReference<Result> answer = new AtomicReference<>();
        // The notifier must be set before acquireSlot, which takes it. The slot must be granted
        // before dispatch, or the assert fails.
        message.notifier = answer::set;
        assertTrue(client.acquireSlot(message.notifier, null));
        client.dispatch(message);
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void addAndPerIdCommandReachTheHost() {
        // ADD covers the add, and CONTROL covers per-id command 3 below.
        host.grant(StandInHost.ADD | StandInHost.CONTROL);
        DownloadRequest request = new DownloadRequest("http://h/f");
        request.id = "ID-1";
        Result added = send(client.buildRequest(request, request.estimatedSize(), false));
        // Added paused (the request does not start it).
        assertEquals(2, added.code);
        assertEquals("http://h/f", host.optionsOf("ID-1").url);
        // The host stores the request in state 4, and command 3, answered 1, moves it to 2.
        assertEquals(4, host.find("ID-1").state);

        AtomicReference<Result> answer = new AtomicReference<>();
        client.sendStringRequest(3, "ID-1", false, answer::set);
        waitFor(() -> answer.get() != null);
        assertEquals(1, answer.get().code);
        assertEquals(2, host.find("ID-1").state);
    }

    @Test
    public void addFromAFileSendsItsDescriptor() throws Exception {
        host.grant(StandInHost.ADD);
        // A real temporary file, so the uri opens; the ".gone" path below never exists, and that
        // add gets 109.
        java.io.File torrent = java.io.File.createTempFile("add", ".torrent");
        torrent.deleteOnExit();
        DownloadRequest request = new DownloadRequest("");
        request.id = "T-1";
        // Kind 2 is built by hand here so the add can carry a uri and no url.
        DownloadTaskParams add = new DownloadTaskParams(2, client.packageNames);
        add.request = request;
        add.uri = android.net.Uri.fromFile(torrent);
        assertEquals(2, send(add).code);
        // The host takes an add without a url only with its file.
        assertEquals(4, host.find("T-1").state);

        DownloadTaskParams missing = new DownloadTaskParams(2, client.packageNames);
        missing.request = request;
        missing.uri = android.net.Uri.fromFile(new java.io.File(torrent.getPath() + ".gone"));
        assertEquals(109, send(missing).code);
    }

    @Test
    public void batchCommandSendsTheIdsAndAnswersPerId() {
        host.grant(StandInHost.CONTROL | StandInHost.ALL_DOWNLOADS);
        ArrayList<DownloadRequest> items = new ArrayList<>();
        for (String id : new String[] {"A", "B"}) {
            host.add(id, id + ".bin", 4);
            DownloadRequest request = new DownloadRequest("");
            request.id = id;
            items.add(request);
        }
        DownloadOperations operations = new DownloadOperations(new DebugLog());
        OperationRecord record = operations.createOperation("batch", client);
        // Kind 18 takes the list of ids. ResultCallback fills the record, whose per-id codes and
        // names follow the list's order, so "B" is at index 1.
        client.sendListRequest(18, items, false, new ResultCallback(operations, 5, record));
        waitFor(() -> record.done);
        // Both resumed.
        assertEquals(2, host.find("A").state);
        assertEquals(2, host.find("B").state);
        assertEquals(1, record.result.code);
        assertEquals(2, record.result.itemCodes.length);
        assertEquals("B", record.result.itemNames[1]);
    }

    @Test
    public void largeAddGoesInPiecesOfSixtyKibibytes() {
        TestHost host = faultyHost();
        DownloadRequest request = new DownloadRequest("http://h/f");
        request.id = "BIG";
        // An 80,000-character header makes the marshalled request larger than 61440 bytes.
        request.addHeader("Cookie", new String(new char[80000]).replace('\0', 'c'));
        Result added = send(client.buildRequest(request, request.estimatedSize(), false));
        // TestHost answers 1 only to the piece with no more after it, so 1 shows that the last
        // piece arrived.
        assertEquals(1, added.code);
        assertEquals(1, added.itemCodes[0]);
        // Over 61440 marshalled bytes: two pieces of one id, 61440 bytes and the rest.
        String first = host.args.get(host.calls.indexOf(16));
        String second = host.args.get(host.calls.lastIndexOf(16));
        // Each TestHost argument is id:index:length, so matching ids mean one request split into
        // pieces.
        assertEquals(first.split(":")[0], second.split(":")[0]);
        assertTrue(first.endsWith(":0:61440"));
        assertTrue(second.contains(":1:"));
    }

    @Test
    public void notConnectedReconnectsAndSendsAgainOnce() {
        TestHost host = faultyHost();
        AtomicReference<Result> answer = new AtomicReference<>();
        // The first code 10 is answered 100. The client then handshakes again and resends once,
        // and the second 10 gets 0: two 10s and two 1s are recorded.
        client.sendStringRequest(4, "id-3", false, answer::set);
        waitFor(() -> answer.get() != null);
        assertEquals(0, answer.get().code);
        assertEquals(2, host.calls.stream().filter(c -> c == 10).count());
        assertEquals(2, host.calls.stream().filter(c -> c == 1).count());
    }

    @Test
    public void listReadIsAnsweredThroughTheListenerStream() {
        host.grant(StandInHost.READ | StandInHost.ALL_DOWNLOADS);
        host.add("D1", "file.bin", 2);
        // Of the two items added, only D1, in state 2, comes back in the answer.
        host.add("D2", "paused.bin", 4);
        // The host answers a read only to a subscribed listener, and sends its items after the
        // client acked the full sync that the subscription started.
        Result answer = send(new DownloadTaskParams(12, client.packageNames));
        assertEquals(0, answer.code);
        assertEquals(1, answer.entries.size());
        assertEquals("D1", answer.entries.get(0).id);
        assertEquals(2, answer.entries.get(0).state);
    }

    @Test
    public void aPinnedTaskOnMoreThan256KeysIsSent() {
        host.grant(StandInHost.READ);
        DownloadTaskParams check = new DownloadTaskParams(11, client.packageNames);
        // For kind 11, offset carries the mask being asked about.
        check.offset = StandInHost.READ;
        HashSet<String> keys = new HashSet<>();
        // 300 keys means one batch of 256, then one of 44.
        for (int i = 0; i < 300; i++) keys.add("k" + i);
        check.tags = keys;
        AtomicLong granted = new AtomicLong(-1L);
        check.progressReporter = granted::set;
        // The slot is taken with only the progressReporter, which receives the granted mask.
        assertTrue(client.acquireSlot(null, check.progressReporter));
        // Keys are registered 256 at a time; the task goes out once all are in.
        client.sdk.pipelineFor(OneDmClientTest.ONE).addPinned(new DownloadTask(check));
        waitFor(() -> granted.get() != -1L);
        assertEquals(StandInHost.READ, granted.get());
    }
}
