/*
 * Marshals three binder transactions to the host service. Each public method gives call its
 * transaction code and a lambda that writes its arguments. call adds the interface token, makes a
 * blocking call and checks the reply for a remote exception. handshake and download read a Result
 * from the reply, while sendProgress ignores the reply body.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import idm.internet.download.manager.sdk.IOneDmService;

import java.util.function.Consumer;

/**
 * Client side of the host's IOneDmService. DownloadTask writes most calls itself through remote;
 * the handshake, the add call and the batch ack are made here.
 */
public final class OneDmServiceProxy implements IOneDmService {
    /**
     * Written as the interface token before every call's arguments, so the receiving side can
     * check which interface the call is for.
     */
    public static final String DESCRIPTOR = "idm.internet.download.manager.sdk.IOneDmService";
    public final IBinder remote;

    public OneDmServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    /** Transaction 1: the client's token and protocol version; the reply's sessionId > 0 once accepted. */
    public final Result handshake(IBinder token, int version) throws RemoteException {
        return call(1, data -> {
            data.writeStrongBinder(token);
            data.writeInt(version);
        }, true);
    }

    /** Transaction 2: acknowledges the listener batch (batchId, sequence). */
    public final void sendProgress(long batchId, long sequence) throws RemoteException {
        call(2, data -> {
            data.writeLong(batchId);
            data.writeLong(sequence);
        }, false);
    }

    /** Transaction 3: adds one download; holder carries the torrent file for type 2, else null. */
    public final Result download(DownloadRequest request, FileDescriptorHolder holder) throws RemoteException {
        return call(3, data -> {
            // Each object is preceded by a presence int, so a null holder is written as a single
            // 0.
            ParcelUtils.writeParcelable(data, request);
            ParcelUtils.writeParcelable(data, holder);
        }, true);
    }

    /** Writes the token and the arguments, makes the call and reads the reply: its Result when answered, else null. */
    private Result call(int code, Consumer<Parcel> arguments, boolean answered) throws RemoteException {
        // Both parcels come from the platform pool, and the finally block recycles them even when
        // the transaction or a read throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            arguments.accept(data);
            // Flag 0 makes this a two-way call, so the calling thread blocks until the host
            // replies.
            remote.transact(code, data, reply, 0);
            // Rethrows any exception the host wrote into the reply before any result is read.
            reply.readException();
            // Uses ParcelUtils' presence marker, so a reply marker of 0 makes handshake and
            // download return null even when answered is true.
            return answered ? (Result) ParcelUtils.readParcelable(reply, Result.CREATOR) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
