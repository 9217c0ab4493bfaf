/*
 * Pairs a name with an int id and rebuilds one from a Parcel through CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** A fragment launched for a result: its name and request id. */
public class NameTag {
    public static final Parcelable.Creator<NameTag> CREATOR = new Parcelable.Creator<NameTag>() {
        @Override
        public NameTag createFromParcel(Parcel source) {
            NameTag tag = new NameTag();
            // Reads a string and then an int, in that fixed order, so whatever wrote the parcel
            // must use the same order or the fields misalign.
            tag.name = source.readString();
            tag.id = source.readInt();
            return tag;
        }

        @Override
        public NameTag[] newArray(int size) {
            return new NameTag[size];
        }
    };

    public String name;
    public int id;
}
