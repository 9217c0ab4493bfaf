package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** K3: requests reach the host and the answers, also those sent on the listener stream, come back. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    TestHost host;
    OneDmClient client;

    @Before
    public void connect() {
        OneDmScheduler.instance = null;
        host = new TestHost().install(OneDmClientTest.ONE, 20300);
        client = OneDmClient.create(RuntimeEnvironment.getApplication(), OneDmClientTest.ONE);
    }

    Result send(Message2 message) {
        AtomicReference<Result> answer = new AtomicReference<>();
        message.notifier = answer::set;
        assertTrue(client.acquireSlot(message.notifier, null));
        client.dispatch(message);
        TestHost.await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void addAndPerIdCommandReachTheHost() {
        DownloadRequest request = new DownloadRequest("http://h/f");
        request.id = "ID-1";
        Result added = send(client.buildRequest(request, request.estimatedSize(), false));
        assertEquals(1, added.code);
        assertEquals("ID-1", host.args.get(host.calls.indexOf(3)));

        AtomicReference<Result> answer = new AtomicReference<>();
        client.sendStringRequest(3, "id-2", false, answer::set);
        TestHost.await(() -> answer.get() != null);
        assertEquals(0, answer.get().code);
        assertEquals("id-2", host.args.get(host.calls.indexOf(9)));
    }

    @Test
    public void addFromAFileSendsItsDescriptor() throws Exception {
        java.io.File torrent = java.io.File.createTempFile("add", ".torrent");
        torrent.deleteOnExit();
        DownloadRequest request = new DownloadRequest("");
        request.id = "T-1";
        Message2 add = new Message2(2, client.packageNames);
        add.request = request;
        add.uri = android.net.Uri.fromFile(torrent);
        assertEquals(1, send(add).code);
        assertEquals("T-1+file", host.args.get(host.calls.indexOf(3)));

        Message2 missing = new Message2(2, client.packageNames);
        missing.request = request;
        missing.uri = android.net.Uri.fromFile(new java.io.File(torrent.getPath() + ".gone"));
        assertEquals(109, send(missing).code);
    }

    @Test
    public void batchCommandSendsTheIdsAndAnswersPerId() {
        ArrayList<DownloadRequest> items = new ArrayList<>();
        for (String id : new String[] {"A", "B"}) {
            DownloadRequest request = new DownloadRequest("");
            request.id = id;
            items.add(request);
        }
        DownloadOperations operations = new DownloadOperations(new DebugLog());
        OperationRecord record = operations.createOperation("batch", client);
        client.sendListRequest(18, items, false, new ResultCallback(operations, 5, record));
        TestHost.await(() -> record.done);
        assertEquals("A,B", host.args.get(host.calls.indexOf(21)));
        assertEquals(0, record.result.code);
        assertEquals(2, record.result.itemCodes.length);
        assertEquals("B", record.result.itemNames[1]);
    }

    @Test
    public void largeAddGoesInPiecesOfSixtyKibibytes() {
        DownloadRequest request = new DownloadRequest("http://h/f");
        request.id = "BIG";
        request.addHeader("Cookie", new String(new char[80000]).replace('\0', 'c'));
        Result added = send(client.buildRequest(request, request.estimatedSize(), false));
        assertEquals(1, added.code);
        assertEquals(1, added.itemCodes[0]);
        // Over 61440 marshalled bytes: two pieces of one id, 61440 bytes and the rest.
        String first = host.args.get(host.calls.indexOf(16));
        String second = host.args.get(host.calls.lastIndexOf(16));
        assertEquals(first.split(":")[0], second.split(":")[0]);
        assertTrue(first.endsWith(":0:61440"));
        assertTrue(second.contains(":1:"));
    }

    @Test
    public void notConnectedReconnectsAndSendsAgainOnce() {
        AtomicReference<Result> answer = new AtomicReference<>();
        client.sendStringRequest(4, "id-3", false, answer::set);
        TestHost.await(() -> answer.get() != null);
        assertEquals(0, answer.get().code);
        assertEquals(2, host.calls.stream().filter(c -> c == 10).count());
        assertEquals(2, host.calls.stream().filter(c -> c == 1).count());
    }

    @Test
    public void listReadIsAnsweredThroughTheListenerStream() throws Exception {
        AtomicReference<Result> answer = new AtomicReference<>();
        Message2 read = new Message2(12, client.packageNames);
        read.notifier = answer::set;
        assertTrue(client.acquireSlot(read.notifier, null));
        client.dispatch(read);
        // Subscribe first, then the read, which the host answers with request id 7.
        TestHost.await(() -> host.calls.contains(5));
        assertTrue(host.calls.indexOf(18) < host.calls.indexOf(5));

        Parcel batch = Parcel.obtain();
        int frame = CompatUtils.beginWriteFrame(batch);
        batch.writeInt(2);
        int item = CompatUtils.beginWriteFrame(batch);
        batch.writeInt(4);
        batch.writeLong(7L);
        int entry = CompatUtils.beginWriteFrame(batch);
        batch.writeString("D1");
        batch.writeString("file.bin");
        batch.writeInt(2);
        CompatUtils.endWriteFrame(batch, entry);
        CompatUtils.endWriteFrame(batch, item);
        int end = CompatUtils.beginWriteFrame(batch);
        batch.writeInt(5);
        batch.writeLong(7L);
        batch.writeLong(1L);
        batch.writeInt(0);
        CompatUtils.endWriteFrame(batch, end);
        CompatUtils.endWriteFrame(batch, frame);
        byte[] bytes = batch.marshall();
        batch.recycle();

        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmProgressListener");
        data.writeInt(1);
        int update = CompatUtils.beginWriteFrame(data);
        data.writeLong(1L);
        data.writeLong(1L);
        data.writeLong(9L);
        data.writeInt(0);
        data.writeInt(0);
        data.writeLong(0L);
        data.writeByteArray(bytes);
        CompatUtils.endWriteFrame(data, update);
        host.listener.transact(2, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();

        TestHost.await(() -> answer.get() != null);
        assertEquals(0, answer.get().code);
        assertEquals(1, answer.get().entries.size());
        assertEquals("D1", answer.get().entries.get(0).id);
        assertEquals(2, answer.get().entries.get(0).state);
        // The batch was acknowledged.
        TestHost.await(() -> host.calls.contains(2));
        assertEquals("1/1", host.args.get(host.calls.indexOf(2)));
    }
}
