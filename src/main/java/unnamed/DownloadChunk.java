/*
 * Parcels one slice of a marshalled request list: id ties the slices of one list together, index
 * orders them, more says whether later slices follow, and totalSize gives the full length.
 * idCounter is a single static AtomicInteger shared by all callers.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/** One piece (at most 61440 bytes) of a marshalled request list sent with type 17. */
public final class DownloadChunk implements Parcelable {
    public static final ParcelableCreator CREATOR = new ParcelableCreator(11);
    public static final AtomicInteger idCounter = new AtomicInteger();
    public final int id;
    public final int index;
    /** 1 when more pieces follow. */
    public final int more;
    public final byte[] bytes;
    public final int totalSize;

    public DownloadChunk(int id, int index, int more, byte[] bytes, int totalSize) {
        this.id = id;
        this.index = index;
        this.more = more;
        this.bytes = bytes;
        this.totalSize = totalSize;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields go inside a CompatUtils frame in a fixed order, which the reading side must
        // follow.
        int start = CompatUtils.beginWriteFrame(parcel);
        parcel.writeInt(id);
        parcel.writeInt(index);
        parcel.writeInt(more);
        parcel.writeByteArray(bytes);
        parcel.writeInt(totalSize);
        CompatUtils.endWriteFrame(parcel, start);
    }
}
