package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import idm.internet.download.manager.sdk.IOneDmService;

/**
 * Client side of the host's IOneDmService. DownloadTask writes most calls itself through remote;
 * the handshake, the add call and the batch ack are made here.
 */
public final class OneDmServiceProxy implements IOneDmService {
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
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongBinder(token);
            data.writeInt(version);
            remote.transact(1, data, reply, 0);
            reply.readException();
            return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** Transaction 2: acknowledges the listener batch (batchId, sequence). */
    public final void sendProgress(long batchId, long sequence) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeLong(batchId);
            data.writeLong(sequence);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** Transaction 3: adds one download; holder carries the torrent file for type 2, else null. */
    public final Result download(DownloadRequest request, FileDescriptorHolder holder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            ParcelUtils.writeParcelable(data, request);
            ParcelUtils.writeParcelable(data, holder);
            remote.transact(3, data, reply, 0);
            reply.readException();
            return (Result) ParcelUtils.readParcelable(reply, Result.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
