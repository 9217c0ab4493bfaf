/*
 * Describes one call to the IOneDmService download service, chosen by the integer type, and
 * carries both the call's arguments and the scheduling state that other classes keep on it.
 * execute turns the type into a remote call. It either goes through OneDmServiceProxy.download or
 * writes a Parcel with the interface token and arguments, transacts with a fixed code and reads a
 * Result back. notifyResult then hands that Result to progressReporter as a long, or to notifier.
 * When the task belongs to a DownloadGroup or ChunkSequence, the Result is first merged through
 * resolveResult. The small predicates classify tasks by type, and getChunkCount uses the same
 * 61440-byte piece size as the type 17 upload.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import idm.internet.download.manager.sdk.IOneDmService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadTask {
    /**
     * Shared marker for "no response". resolveResult checks it by identity (==), not by code, so
     * only this exact instance makes it return the group's or sequence's current result without
     * merging anything.
     */
    public static final Result EMPTY_RESULT;

    static {
        EMPTY_RESULT = Result.fromCode(0);
    }

    public volatile boolean active;
    public boolean cancelled;
    public final String[] headers;
    public Iterator chunkIterator;
    public int chunkIndex;
    public ArrayList chunks;
    /**
     * Binder stub written as a strong interface by types 15 and 16. It must be set before execute
     * runs those types, because the constructor does not set it.
     */
    public ListenerStub listenerStub;
    public int chunkCount;
    public int chunkCapacity;
    public long bytesSent;
    public long bytesDone;
    public int segmentIndex;
    public int segmentCount;
    public Iterator pendingIterator;
    public boolean notified;
    public int errorCode;
    public boolean retrying;
    public int retryCount;
    public boolean hasErrors;
    /**
     * Sent to the service as int 1 or 0 by types 5, 6 and 20; the other types do not send it.
     */
    public final boolean keepPartial;
    /**
     * Sent as the only argument of types 8 and 9.
     */
    public final String url;
    /**
     * Sent as a long by types 10 and 11, and truncated to int by type 13.
     */
    public final long offset;
    /**
     * Content URI that type 2 opens read-only and hands to the service as a file descriptor.
     */
    public final Uri uri;
    /**
     * Not final. It is used by types 1, 2 and 6, as the fallback file name in notifyResult, and by
     * getChunkCount for the size estimate.
     */
    public DownloadRequest request;
    /**
     * Sole string argument for types 3, 4, 7 and 14, and the first argument for types 5 and 6.
     */
    public final String fileName;
    public final Set tags;
    /**
     * Held weakly so this task does not keep the listener reachable; null when the params carried
     * none.
     */
    public final WeakReference listenerRef;
    /**
     * Receives the Result whenever progressReporter is null. notifyResult dereferences it without
     * a null check, so it must be set in that case.
     */
    public final CompletionCallback notifier;
    /**
     * When set, it takes precedence over notifier and receives only the numeric value of each
     * result.
     */
    public final LongResultListener progressReporter;
    public final OneDmClient statusSource;
    public DownloadScheduler manager;
    /**
     * Shared upload state for type 17. When non-null, notifyResult routes results through
     * resolveResult's group branch.
     */
    public final DownloadGroup group;
    /**
     * Supplies batches for types 18 to 20, and merges results in resolveResult when group is null.
     */
    public final ChunkSequence sequence;
    public final ActivityLoadCallback sink;
    public long startTime;
    public Object handle;
    /**
     * Selects the remote call in execute. Types 1 to 20 are handled, and any other value makes
     * execute return null.
     */
    public final int type;
    public Result lastResult;
    public int priority;
    public long lastUpdate;
    public long lastProgress;
    public int lastStatus;
    public boolean waiting;
    public boolean finished;
    public boolean started;
    /** A task's own result rule (DownloadScheduler.handleResult); no task here is given one, so it stays null. */
    public Listener listener;
    /** serial of the session the task was dispatched under. */
    public int epochValue;
    /** DownloadScheduler.epoch at dispatch. */
    public int epochSnapshot;
    /** DownloadScheduler.sequence (change notices) at dispatch. */
    public int dispatchSequence;
    public boolean waitingForChange;
    public long deadline;
    /** Delay of the pending TimeoutJob. */
    public long lastSequence;
    public TimeoutJob timeout;
    public long suspendedAt;
    public Iterator releaseIterator;

    /**
     * Copies the call description from params, so every final field is fixed here. Mutable
     * scheduling fields such as listenerStub, manager and timeout are not set by the constructor.
     */
    public DownloadTask(DownloadTaskParams params) {
        this.lastStatus = 0;
        this.type = params.type;
        this.headers = params.headers;
        this.tags = params.tags;
        this.request = params.request;
        this.fileName = params.fileName;
        this.keepPartial = params.keepPartial;
        this.url = params.url;
        this.offset = params.offset;
        this.uri = params.uri;
        Object listener = params.listenerRef;
        this.listenerRef = listener != null ? new WeakReference(listener) : null;
        this.notifier = params.notifier;
        this.progressReporter = params.progressReporter;
        this.statusSource = params.statusSource;
        this.group = params.group;
        this.sequence = params.sequence;
        this.sink = params.sink;
    }

    /**
     * True only when the response has a resolution intent and its code matches the type: 101 for
     * type 10, 107 for type 9. No other type is ever retryable.
     */
    public final boolean isRetryableError(Result response) {
        return response.resolutionIntent != null && (this.type == 10 && response.code == 101 || this.type == 9 && response.code == 107);
    }

    /**
     * Delivers one Result. With progressReporter set, only the value goes out, or 0 when
     * response.hasValue() is false. Otherwise a task with neither group nor sequence sends the
     * response to notifier, while a grouped or sequenced task sends resolveResult's merged Result
     * instead.
     */
    public final void notifyResult(Result response) {
        LongResultListener reporter = this.progressReporter;
        if (reporter != null) {
            long value;
            if (response.hasValue()) {
                value = response.value;
            } else {
                value = 0L;
            }

            reporter.onResult(value);
        } else {
            DownloadGroup downloadGroup = this.group;
            CompletionCallback target;
            if (downloadGroup == null && this.sequence == null) {
                // Only types 1 and 2 that have a request get a missing file name filled in; every
                // other standalone type passes the response through unchanged.
                if ((this.type == 1 || this.type == 2) && this.request != null) {
                    String name = response.fileName;
                    if (name == null || name.isEmpty()) {
                        // Fill in the destination from the request when the service gave none
                        int code = response.code;
                        // A new Result is filled instead of writing fileName into the received
                        // one, which leaves the caller's object as it was. Only code, fileName,
                        // flags, value, detail, existingId and message are carried over;
                        // resolutionIntent and missingScopes are not copied.
                        Result copy = new Result();
                        copy.code = code;
                        copy.fileName = this.request.name;
                        copy.flags = response.flags;
                        copy.value = response.value;
                        copy.detail = response.detail;
                        copy.existingId = response.existingId;
                        String message = response.message;
                        if (message == null) {
                            // A null message becomes an empty string, but only on this path.
                            message = "";
                        }

                        copy.message = message;
                        target = this.notifier;
                        response = copy;
                    } else {
                        target = this.notifier;
                    }
                } else {
                    target = this.notifier;
                }

                target.onComplete(response);
            } else {
                target = this.notifier;
                response = this.resolveResult(response);
                target.onComplete(response);
            }
        }
    }

    /**
     * Performs the remote call for this task's type synchronously and returns the service's
     * Result, or null for an unknown type; transact with flags 0 waits for the reply. A
     * RemoteException, or an exception that reply.readException() rethrows from the service,
     * propagates to the caller. Each hand-built call obtains two Parcels and recycles them in
     * finally, so they go back to the pool even when transact throws.
     */
    public final Result execute(IOneDmService service, Context context) throws RemoteException {
        String url = this.url;
        long offset = this.offset;
        // The boolean goes over Binder as an int: 1 for true, 0 for false.
        int keepPartial = this.keepPartial ? 1 : 0;
        ChunkSequence sequence = this.sequence;
        String fileName = this.fileName;
        int type = this.type;
        switch (type) {
            // Types 1 and 2 go through OneDmServiceProxy.download; type 1 passes no file
            // descriptor.
            case 1: {
                DownloadRequest request = this.request;
                return ((OneDmServiceProxy) service).download(request, null);
            }
            case 2: {
                // Type 2 opens the URI itself, and open failures become result codes instead of
                // exceptions. 109 means the file was not found or the resolver returned null, 110
                // comes from a SecurityException, and 104 from an IllegalArgumentException.
                ParcelFileDescriptor descriptor;
                try {
                    descriptor = context.getContentResolver().openFileDescriptor(this.uri, "r");
                } catch (FileNotFoundException ex) {
                    return Result.fromCode(109);
                } catch (SecurityException ex) {
                    return Result.fromCode(110);
                } catch (IllegalArgumentException ex) {
                    return Result.fromCode(104);
                }
                if (descriptor == null) {
                    return Result.fromCode(109);
                }
                Result response;
                try {
                    DownloadRequest request = this.request;
                    FileDescriptorHolder holder = new FileDescriptorHolder(descriptor);
                    response = ((OneDmServiceProxy) service).download(request, holder);
                } catch (Throwable ex) {
                    try {
                        descriptor.close();
                    } catch (IOException ignored) {
                    }
                    throw ex;
                }
                // After a successful call the descriptor is closed, and the response is returned
                // even if closing fails.
                try {
                    descriptor.close();
                    return response;
                } catch (IOException ex) {
                    return response;
                }
            }
            // Types 3, 4, 7 and 14 write only fileName and differ solely in the transaction code:
            // 9, 10, 12 and 7.
            case 3: {
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token is written first so the service side can check the
                    // caller's interface. Every later write must follow the order in which the
                    // service reads its arguments.
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    data.writeString(fileName);
                    proxy.remote.transact(9, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply, before the Result
                    // is read.
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            case 4: {
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    data.writeString(fileName);
                    proxy.remote.transact(10, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            // Type 5 sends fileName followed by the keepPartial flag, under transaction code 11.
            case 5: {
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    data.writeString(fileName);
                    data.writeInt(keepPartial);
                    proxy.remote.transact(11, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            // Type 6 sends fileName, then the request as a parcelable, then keepPartial, under
            // code 15.
            case 6: {
                DownloadRequest request = this.request;
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    data.writeString(fileName);
                    ParcelUtils.writeParcelable(data, request);
                    data.writeInt(keepPartial);
                    proxy.remote.transact(15, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            case 7: {
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    data.writeString(fileName);
                    proxy.remote.transact(12, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            // Types 8 and 9 send url, under codes 13 and 14.
            case 8: {
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    data.writeString(url);
                    proxy.remote.transact(13, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            case 9: {
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    data.writeString(url);
                    proxy.remote.transact(14, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            // Type 10 sends offset as a long, under code 4.
            case 10: {
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    data.writeLong(offset);
                    proxy.remote.transact(4, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            // Type 11's reply holds a bare long rather than a Result. It is wrapped here in a new
            // Result with code 0 and that long as its value.
            case 11: {
                Result response = new Result();
                response.code = 0;
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long value;
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    data.writeLong(offset);
                    proxy.remote.transact(17, data, reply, 0);
                    reply.readException();
                    value = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                response.value = value;
                return response;
            }
            // Type 12 sends nothing beyond the token, under code 5.
            case 12: {
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    proxy.remote.transact(5, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            case 13: {
                // The cast keeps only the low 32 bits: an offset of 5 sends 5, while 4294967297
                // sends 1.
                int value = (int) offset;
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    data.writeInt(value);
                    proxy.remote.transact(6, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            case 14: {
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    data.writeString(fileName);
                    proxy.remote.transact(7, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            // Types 15 and 16 pass listenerStub as a live Binder object, under codes 18 and 19, so
            // the service can call back into it.
            case 15: {
                ListenerStub stub = this.listenerStub;
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    data.writeStrongInterface(stub);
                    proxy.remote.transact(18, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            case 16: {
                ListenerStub stub = this.listenerStub;
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    data.writeStrongInterface(stub);
                    proxy.remote.transact(19, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            // Type 17 uploads the group's marshalled requests in pieces. The payload is built once
            // per round, and each execute sends the single piece at group.chunkCursor. This method
            // never advances chunkCursor, so calling it again without moving the cursor resends
            // the same piece.
            case 17: {
                DownloadGroup group = this.group;
                // A null chunks array starts a new round, and left, overlappingGroups and
                // fortifyLevel are cleared first.
                if (group.chunks == null) {
                    group.left = null;
                    group.overlappingGroups = false;
                    group.fortifyLevel = 0L;
                    // Marshal the selected requests again only when the selection changed
                    if (group.tailSample != group.indices) {
                        // The arrays are compared by reference, so a different array holding the
                        // same indices still triggers marshalling. The list holds group.requests
                        // in the order given by indices.
                        ArrayList list = new ArrayList<>(group.indices.length);
                        for (int index : group.indices) {
                            list.add(group.requests[index]);
                        }
                        AtomicInteger idCounter = DownloadChunk.idCounter;
                        Parcel buffer = Parcel.obtain();
                        byte[] bytes;
                        try {
                            // The outer frame wraps the count and all requests. Each request
                            // writes itself, and a null entry is written as a framed 0, so the
                            // count at the head still matches the number of entries.
                            int start = CompatUtils.beginWriteFrame(buffer);
                            buffer.writeInt(list.size());
                            int size = list.size();
                            int i = 0;
                            while (i < size) {
                                Object item = list.get(i);
                                i++;
                                DownloadRequest request = (DownloadRequest) item;
                                if (request != null) {
                                    request.writeToParcel(buffer, 0);
                                    continue;
                                }
                                int position = buffer.dataPosition();
                                buffer.writeInt(0);
                                CompatUtils.endWriteFrame(buffer, position);
                            }
                            CompatUtils.endWriteFrame(buffer, start);
                            bytes = buffer.marshall();
                        } finally {
                            buffer.recycle();
                        }
                        // Split the payload into pieces of at most 60 KiB
                        int pieces = Math.max(1, (bytes.length + 61439) / 61440);
                        // Example: a 130000-byte payload gives (130000 + 61439) / 61440 = 3 pieces
                        // of 61440, 61440 and 7120 bytes. An empty payload still gives one empty
                        // piece because of the Math.max.
                        group.resetCount = new byte[pieces][];
                        for (int i = 0; i < pieces; i++) {
                            int from = i * 61440;
                            group.resetCount[i] = Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + 61440));
                        }
                        // The full length is recorded so each chunk can carry it alongside its own
                        // slice, and tailSample records which selection this payload encodes.
                        group.payloadSize = bytes.length;
                        group.tailSample = group.indices;
                    }
                    // One id from the process-wide atomic counter is shared by every piece of this
                    // round, so pieces from different rounds carry different ids.
                    int chunkId = DownloadChunk.idCounter.incrementAndGet();
                    int count = group.resetCount.length;
                    DownloadChunk[] chunks = new DownloadChunk[count];
                    for (int i = 0; i < count; i++) {
                        // third argument tells whether more pieces follow
                        chunks[i] = new DownloadChunk(chunkId, i, i + 1 < count ? 1 : 0, group.resetCount[i], group.payloadSize);
                    }
                    // Resetting the cursor makes the round start at piece 0. The cursor must stay
                    // below chunks.length, or the lookup below throws.
                    group.chunks = chunks;
                    group.chunkCursor = 0;
                }
                DownloadChunk chunk = group.chunks[group.chunkCursor];
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    ParcelUtils.writeParcelable(data, chunk);
                    proxy.remote.transact(16, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            // Types 18, 19 and 20 each send the batch returned by sequence.nextBatch(), under
            // codes 21, 22 and 23; only type 20 adds keepPartial. All three require sequence to be
            // non-null.
            case 18: {
                ChunkBatch batch = sequence.nextBatch();
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    ParcelUtils.writeParcelable(data, batch);
                    proxy.remote.transact(21, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            case 19: {
                ChunkBatch batch = sequence.nextBatch();
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    ParcelUtils.writeParcelable(data, batch);
                    proxy.remote.transact(22, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            case 20: {
                ChunkBatch batch = sequence.nextBatch();
                OneDmServiceProxy proxy = (OneDmServiceProxy) service;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("idm.internet.download.manager.sdk.IOneDmService");
                    ParcelUtils.writeParcelable(data, batch);
                    data.writeInt(keepPartial);
                    proxy.remote.transact(23, data, reply, 0);
                    reply.readException();
                    return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            // Unknown types are reported through Flags and yield null rather than an exception, so
            // callers must handle a null result.
            default:
                Flags.report(Messages.formatCode("Unknown call ", type));
                return null;
        }
    }

    /**
     * True for types 12, 13 and 14. isCancelAction covers only 12 and 13, so type 14 is terminal
     * without being a cancel action.
     */
    public final boolean isTerminal() {
        return this.type == 12 || this.type == 13 || this.type == 14;
    }

    /**
     * Merges a response into the task's DownloadGroup or ChunkSequence and returns the combined
     * Result; with neither, the response comes back unchanged. EMPTY_RESULT, matched by identity,
     * asks for the current combined result without changing any state. A response that is the same
     * object as the group's finalResult or the sequence's lastResponse is returned as is, without
     * being merged again.
     */
    public final Result resolveResult(Result responseRef) {
        Result task = EMPTY_RESULT;
        DownloadGroup partState = this.group;
        if (partState != null) {
            if (responseRef == task) {
                return partState.currentResult();
            }

            if (responseRef != partState.finalResult) {
                // frameCount only grows in this branch. It becomes the largest of its old value,
                // left's and right's values and each entry's value where isDone holds for the
                // relevant indices, and finally the response's own value.
                if (partState.left != null && partState.isDone(partState.indices)) {
                    partState.frameCount = Math.max(partState.frameCount, partState.left.value);
                }

                if (partState.right != null && partState.isDone(partState.skipFlush)) {
                    partState.frameCount = Math.max(
                            partState.frameCount,
                            partState.right.value);
                }

                Iterator entry = partState.entries.iterator();

                int flags;
                int result;
                while (entry.hasNext()) {
                    ChunkEntry group = (ChunkEntry) entry.next();
                    if (partState.isDone(group.indices)) {
                        partState.frameCount = Math.max(
                                partState.frameCount,
                                group.result.value);
                    }
                }

                // A code of 0 is stored as 116 for the parts filled below: a response with code 0
                // gives those parts 116, while code 109 gives them 109.
                flags = responseRef.code;
                result = flags;
                if (flags == 0) {
                    result = 116;
                }

                // Parts without a result yet take this response's code
                for (flags = 0; flags < partState.resetTarget.length; ++flags) {
                    // Integer.MIN_VALUE marks a slot with no result yet; slots already filled keep
                    // their earlier code and detail.
                    if (partState.resetTarget[flags] == Integer.MIN_VALUE) {
                        partState.resetTarget[flags] = result;
                        partState.itemDetails[flags] = responseRef.detail;
                    }
                }

                if (responseRef.code == 101) {
                    // For code 101, the missing scopes accumulate by OR and are never cleared
                    // here.
                    partState.missingScopes |= responseRef.missingScopes;
                }

                partState.frameCount = Math.max(partState.frameCount, responseRef.value);
                partState.apply(responseRef);
                task = partState.currentResult();
                return task;
            }
        } else {
            ChunkSequence taskList = this.sequence;
            if (taskList != null) {
                if (responseRef == task) {
                    return taskList.result();
                }

                // offer is called in a loop with no wait, so this blocks the calling thread until
                // the sequence returns a non-null value.
                if (responseRef != taskList.lastResponse) {
                    // Keep offering the response until the sequence accepts it
                    while (taskList.offer(responseRef) == null) {
                    }
                    responseRef = taskList.result();
                }
            }
        }

        return responseRef;
    }

    public final boolean isCancelAction() {
        return this.type == 12 || this.type == 13;
    }

    /**
     * True for the types that send download requests: 1 and 2 through download, and 17 through the
     * chunked group upload.
     */
    public final boolean needsDownloadFile() {
        return this.type == 1 || this.type == 2 || this.type == 17;
    }

    /**
     * Types 1, 2 and 6 with a request split into ceil(estimatedSize / 61440) pieces, at least 1,
     * and every other task counts as one. Example: an estimate of 61441 bytes gives (61441 +
     * 61439) / 61440 = 2, and 0 bytes gives 1.
     */
    public final int getChunkCount() {
        if (this.type != 1 && this.type != 2 && this.type != 6 || this.request == null) {
            return 1;
        }
        int totalBytes = this.request.estimatedSize();
        return Math.max(1, (totalBytes + 61439) / 61440);
    }
}
