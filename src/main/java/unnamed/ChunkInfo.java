/*
 * Rebuilds one saved back stack entry from a parcel through its CREATOR. The constructor reads
 * every field in one fixed sequence: op arrays, fragment ids, lifecycle states, transition, name,
 * index, breadcrumb titles, shared element names and the reordering flag. Nothing here writes a
 * parcel, so this class only restores.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/** Saved state of one back stack entry, in the order the fragment library writes it. */
public class ChunkInfo {
    public static final Parcelable.Creator<ChunkInfo> CREATOR = new Parcelable.Creator<ChunkInfo>() {
        @Override
        public ChunkInfo createFromParcel(Parcel source) {
            return new ChunkInfo(source);
        }

        @Override
        public ChunkInfo[] newArray(int size) {
            return new ChunkInfo[size];
        }
    };

    public final int[] ops;
    public final ArrayList<String> fragmentWhos;
    public final int[] oldMaxLifecycleStates;
    public final int[] currentMaxLifecycleStates;
    public final int transition;
    public final String name;
    public final int index;
    public final int breadCrumbTitleRes;
    public final CharSequence breadCrumbTitleText;
    public final int breadCrumbShortTitleRes;
    public final CharSequence breadCrumbShortTitleText;
    public final ArrayList<String> sharedElementSourceNames;
    public final ArrayList<String> sharedElementTargetNames;
    public final boolean reorderingAllowed;

    /**
     * Each read must follow the order the fields were written; moving any read shifts every later
     * value and corrupts the entry.
     */
    public ChunkInfo(Parcel in) {
        ops = in.createIntArray();
        fragmentWhos = in.createStringArrayList();
        oldMaxLifecycleStates = in.createIntArray();
        currentMaxLifecycleStates = in.createIntArray();
        transition = in.readInt();
        name = in.readString();
        index = in.readInt();
        breadCrumbTitleRes = in.readInt();
        // Read through the TextUtils CharSequence creator, which restores the text with its spans;
        // the res id just before it is a separate int.
        breadCrumbTitleText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        breadCrumbShortTitleRes = in.readInt();
        breadCrumbShortTitleText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        // Source and target name lists are read as two separate lists; entries at the same index
        // are meant to pair up.
        sharedElementSourceNames = in.createStringArrayList();
        sharedElementTargetNames = in.createStringArrayList();
        // The flag travels as an int; any nonzero value reads as true.
        reorderingAllowed = in.readInt() != 0;
    }
}
