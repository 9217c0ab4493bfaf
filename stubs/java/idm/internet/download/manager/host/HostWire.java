// A stand-in for the host app, for running and testing the demo under Robolectric: the writers of
// what the host sends (replies, download entries, listener batches), in the layouts the client
// reads (unnamed.ParcelableCreator, CompatUtils.readCommand).
package idm.internet.download.manager.host;

import android.app.PendingIntent;
import android.os.Parcel;

import unnamed.AppEntry;
import unnamed.CompatUtils;
import unnamed.Result;
import unnamed.Update;

/** One listener batch: frame{ int count, count x command frame }, built command by command. */
final class HostWire {
    final Parcel parcel = Parcel.obtain();
    final int frame = CompatUtils.beginWriteFrame(parcel);
    final int countAt = parcel.dataPosition();
    int count;

    HostWire() {
        parcel.writeInt(0);
    }

    /** 2: a download added or changed. */
    void item(AppEntry entry, String client) {
        int start = begin(2);
        writeEntry(parcel, entry, client);
        CompatUtils.endWriteFrame(parcel, start);
    }

    /** 3: a download removed, with the state it was removed in. */
    void deletion(String id, int state) {
        int start = begin(3);
        parcel.writeString(id);
        parcel.writeInt(state);
        CompatUtils.endWriteFrame(parcel, start);
    }

    /** 4: one item of a list read (or of a full sync). */
    void listItem(long requestId, AppEntry entry, String client) {
        int start = begin(4);
        parcel.writeLong(requestId);
        writeEntry(parcel, entry, client);
        CompatUtils.endWriteFrame(parcel, start);
    }

    /** 5: the end of a list read, with its item count. */
    void listEnd(long requestId, long items, int code) {
        int start = begin(5);
        parcel.writeLong(requestId);
        parcel.writeLong(items);
        parcel.writeInt(code);
        CompatUtils.endWriteFrame(parcel, start);
    }

    /** 6: control; 1 grant mask changed (value), 2 access turned off. */
    void control(int subKind, long value, String text) {
        int start = begin(6);
        parcel.writeInt(subKind);
        parcel.writeLong(value);
        parcel.writeString(text);
        CompatUtils.endWriteFrame(parcel, start);
    }

    int begin(int kind) {
        count++;
        int start = CompatUtils.beginWriteFrame(parcel);
        parcel.writeInt(kind);
        return start;
    }

    /** The batch's bytes (Parcel.marshall), the data its chunks carry. */
    byte[] finish() {
        int end = parcel.dataPosition();
        parcel.setDataPosition(countAt);
        parcel.writeInt(count);
        parcel.setDataPosition(end);
        CompatUtils.endWriteFrame(parcel, frame);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /** A typed Result: every slot, the trailing strings only when one of them is set. */
    static void writeResult(Parcel p, Result r, String client) {
        p.writeInt(1);
        int start = CompatUtils.beginWriteFrame(p);
        p.writeInt(r.code);
        p.writeLong(r.value);
        p.writeLong(r.timestamp);
        p.writeInt(r.busyReason);
        p.writeInt(r.sessionId);
        p.writeLong(r.retryAfterMillis);
        p.writeString(r.message);
        p.writeInt(r.itemCodes.length);
        for (int code : r.itemCodes) p.writeInt(code);
        p.writeInt(r.itemNames.length);
        for (String name : r.itemNames) p.writeString(name);
        p.writeInt(r.entries.size());
        for (AppEntry entry : r.entries) writeEntry(p, entry, client);
        p.writeInt(0);
        p.writeString(r.folder);
        PendingIntent.writePendingIntentOrNullToParcel(r.resolutionIntent, p);
        p.writeInt(r.flags);
        p.writeInt(r.index);
        p.writeLong(r.missingScopes);
        if (r.payload != null || !r.existingId.isEmpty() || !r.fileName.isEmpty()) {
            p.writeString(r.payload != null ? r.payload : "");
            p.writeString(r.existingId);
            p.writeString(r.fileName);
        }
        CompatUtils.endWriteFrame(p, start);
    }

    /** An AppEntry frame; alwaysAllowed is whether the download belongs to the client it goes to. */
    static void writeEntry(Parcel p, AppEntry e, String client) {
        int start = CompatUtils.beginWriteFrame(p);
        p.writeString(e.id);
        p.writeString(e.label);
        p.writeInt(e.state);
        p.writeInt(e.progress);
        p.writeLong(e.sortKey);
        p.writeLong(e.totalBytes);
        p.writeLong(e.doneBytes);
        p.writeInt(e.itemCount);
        p.writeLong(e.speedBytes);
        p.writeLong(e.etaMillis);
        p.writeString(e.owner);
        p.writeString(e.parent);
        p.writeString(e.group);
        p.writeInt(e.rank);
        p.writeLong(e.extraA);
        p.writeInt(e.owner.equals(client) ? 1 : 0);
        p.writeInt(e.hidden ? 1 : 0);
        p.writeInt(e.locked ? 1 : 0);
        p.writeString(e.tag);
        p.writeString(e.note);
        CompatUtils.endWriteFrame(p, start);
    }

    /** A typed Update (one chunk of a batch). */
    static void writeUpdate(Parcel p, Update u) {
        p.writeInt(1);
        int start = CompatUtils.beginWriteFrame(p);
        p.writeLong(u.batchId);
        p.writeLong(u.sequence);
        p.writeLong(u.chunkId);
        p.writeInt(u.chunkIndex);
        p.writeInt(u.flags);
        p.writeLong(u.timestamp);
        p.writeByteArray(u.data);
        CompatUtils.endWriteFrame(p, start);
    }
}
