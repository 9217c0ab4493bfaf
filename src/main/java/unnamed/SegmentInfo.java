/*
 * Rebuilds the saved state of one named back stack from a Parcel: the fragment name strings first,
 * then the ChunkInfo entries through ChunkInfo.CREATOR. CREATOR is the way these objects are made
 * from a parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** Saved state of a named back stack: its fragments and its entries. */
public class SegmentInfo {
    public static final Parcelable.Creator<SegmentInfo> CREATOR = new Parcelable.Creator<SegmentInfo>() {
        @Override
        public SegmentInfo createFromParcel(Parcel source) {
            return new SegmentInfo(source);
        }

        @Override
        public SegmentInfo[] newArray(int size) {
            return new SegmentInfo[size];
        }
    };

    public final List<String> fragments;
    public final List<ChunkInfo> transactions;

    /**
     * The reads follow a fixed order, so whatever wrote the parcel must put the string list before
     * the typed list.
     */
    public SegmentInfo(Parcel in) {
        fragments = in.createStringArrayList();
        transactions = in.createTypedArrayList(ChunkInfo.CREATOR);
    }
}
