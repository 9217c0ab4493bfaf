/*
 * Parcels one file descriptor behind a presence flag, inside a frame from CompatUtils.
 * ParcelableCreator case 12 reads it back.
 */
package unnamed;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

/** An open file handed to the host (ParcelableCreator case 12 reads it). */
public final class FileDescriptorHolder implements Parcelable {
    public static final ParcelableCreator CREATOR = new ParcelableCreator(12);
    public final ParcelFileDescriptor descriptor;

    public FileDescriptorHolder(ParcelFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public final int describeContents() {
        // Reports that the parcel carries a file descriptor.
        return CONTENTS_FILE_DESCRIPTOR;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The frame start and end must pair around all the writes.
        int start = CompatUtils.beginWriteFrame(parcel);
        // Writes 1 followed by the descriptor, or only 0 when it is null, so the reader knows
        // whether a descriptor follows.
        parcel.writeInt(descriptor != null ? 1 : 0);
        if (descriptor != null) parcel.writeFileDescriptor(descriptor.getFileDescriptor());
        CompatUtils.endWriteFrame(parcel, start);
    }
}
