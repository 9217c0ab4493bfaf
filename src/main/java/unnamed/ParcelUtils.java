/*
 * Writes and reads a nullable Parcelable with a presence int in front of it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** Typed objects in calls: int 0 for null, else int 1 and the object's own layout. */
public final class ParcelUtils {
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        // Flags 0 asks for no special write behaviour from the object.
        value.writeToParcel(parcel, 0);
    }

    public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
        // Any non-zero marker counts as present; the creator must read exactly what writeToParcel
        // wrote, or every later field misaligns.
        return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }
}
