/*
 * Reads one framed detail record: a code and a message.
 */
package unnamed;

import android.os.Parcel;

/** Per-item detail of a reply: the item's code and text (ParcelableCreator case 14). */
public final class ResultCodec {
    public int code;
    public String message = "";

    public static ResultCodec read(Parcel parcel, int limit) {
        // end bounds this record; skipToFrameEnd moves past any fields not read here, so a longer
        // record is still read correctly and the next read starts in the right place.
        int end = CompatUtils.readFrameEnd(parcel, limit);
        ResultCodec detail = new ResultCodec();
        detail.code = CompatUtils.readInt(parcel, end, 0);
        detail.message = CompatUtils.readString(parcel, end);
        CompatUtils.skipToFrameEnd(parcel, end);
        return detail;
    }
}
