/*
 * Parcels a list of download id strings for one batch command; the count and the ids are written
 * inside a frame opened and closed by CompatUtils.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** Up to 100 download ids for one batch command (types 18-20; ParcelableCreator case 15). */
public final class ChunkBatch implements Parcelable {
    public static final ParcelableCreator CREATOR = new ParcelableCreator(15);
    public final List ids;

    public ChunkBatch(List ids) {
        this.ids = ids;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = CompatUtils.beginWriteFrame(parcel);
        parcel.writeInt(ids.size());
        // Every element must be a String; any other type throws ClassCastException while writing.
        for (Object id : ids) parcel.writeString((String) id);
        CompatUtils.endWriteFrame(parcel, start);
    }
}
