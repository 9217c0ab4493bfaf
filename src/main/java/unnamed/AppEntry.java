/*
 * A record of one download, decoded from a Parcel frame by readFrom. The fields are read in one
 * fixed order that must match how the frame is written.
 */
package unnamed;

import android.os.Parcel;

/** One download as the host lists it. */
public final class AppEntry {
    public String id = "";
    public String label = "";
    /** 1 Queued .. 8 Removed (CompatUtils.describeState). */
    public int state;
    /** Percent, -1 when unknown. */
    public int progress = -1;
    /** The list order key (creation order). */
    public long sortKey;
    public long totalBytes;
    public long doneBytes;
    public int itemCount;
    public long speedBytes;
    public long etaMillis;
    public String owner = "";
    public String parent = "";
    public String group = "";
    public int rank;
    public long extraA;
    /** Belongs to this app, so it stays visible without the all-downloads permission. */
    public boolean alwaysAllowed;
    public boolean hidden;
    public boolean locked;
    public String tag = "";
    public String note = "";

    /** Bytes a String takes in a Parcel. */
    public static int sizeOf(String s) {
        // Counts a length int plus UTF-16 chars and a terminator rounded up to 4 bytes. "abc"
        // gives 3*2+2 = 8, rounded to 8, plus 4 = 12. null gives 4.
        return s == null ? 4 : 4 + ((s.length() * 2 + 2 + 3) & ~3);
    }

    public static AppEntry readFrom(Parcel parcel, int limit) {
        // The frame end is found first and passed to every read, so no field reads past this
        // entry's frame.
        int end = CompatUtils.readFrameEnd(parcel, limit);
        AppEntry e = new AppEntry();
        e.id = CompatUtils.readRequiredString(parcel, end);
        e.label = CompatUtils.readString(parcel, end);
        e.state = CompatUtils.readInt(parcel, end, 0);
        e.progress = CompatUtils.readInt(parcel, end, -1);
        e.sortKey = CompatUtils.readLong(parcel, end, 0L);
        e.totalBytes = CompatUtils.readLong(parcel, end, 0L);
        e.doneBytes = CompatUtils.readLong(parcel, end, 0L);
        e.itemCount = CompatUtils.readInt(parcel, end, 0);
        e.speedBytes = CompatUtils.readLong(parcel, end, 0L);
        e.etaMillis = CompatUtils.readLong(parcel, end, 0L);
        e.owner = CompatUtils.readString(parcel, end);
        e.parent = CompatUtils.readString(parcel, end);
        e.group = CompatUtils.readString(parcel, end);
        e.rank = CompatUtils.readInt(parcel, end, 0);
        e.extraA = CompatUtils.readLong(parcel, end, 0L);
        e.alwaysAllowed = CompatUtils.readBoolean(parcel, end, false);
        e.hidden = CompatUtils.readBoolean(parcel, end, false);
        e.locked = CompatUtils.readBoolean(parcel, end, false);
        e.tag = CompatUtils.readString(parcel, end);
        e.note = CompatUtils.readString(parcel, end);
        // Skips any unread trailing data in the frame, so the next entry starts at the right
        // position.
        CompatUtils.skipToFrameEnd(parcel, end);
        return e;
    }
}
