/*
 * Describes one download and writes itself into a parcel for the host. Fields are written in a
 * fixed order inside a CompatUtils frame, headers as a count followed by name-value pairs.
 * addHeader keeps the two header lists aligned and adds each pair's bytes to headersSize, which
 * estimatedSize uses so DownloadGroup can size its pieces without marshalling anything.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One download to add. The first twelve fields are the wire layout ParcelableCreator case 17
 * reads; id, flags, limit and verified follow them; the rest stay in the client.
 */
public final class DownloadRequest implements Parcelable {
    public static final ParcelableCreator CREATOR = new ParcelableCreator(17);

    public String url = "";
    /** File name (the title the user gave). */
    public String name = "";
    /** Folder to save into. */
    public String path = "";
    public String subfolder = "";
    public String userAgent = "";
    public String mimeType = "";
    public int priority;
    /**
     * Parallel lists: the name at an index belongs to the value at the same index; addHeader keeps
     * them the same length.
     */
    public final ArrayList<String> headerNames;
    public final ArrayList<String> headerValues;
    /** Wire bytes of every header name and value. */
    public int headersSize;
    public boolean wifiOnly;
    public boolean autoStart;
    public boolean hidden;
    public boolean overwrite;
    /** The download's id: the key of per-id commands. */
    public String id = "";
    public int flags;
    /** Connections. */
    public int limit;
    /** Secure connections only. */
    public boolean verified;
    public int mode;
    public int category;
    public long timeout;
    public int retries;
    public int connectTimeout;
    public int readTimeout;
    public boolean followRedirects;
    public boolean trustAll;
    public int type;
    public String description = "";

    public DownloadRequest(String url) {
        // The header lists start with capacity 0.
        this(0);
        this.url = url;
    }

    public DownloadRequest(int headerCount) {
        headerNames = new ArrayList<>(headerCount);
        headerValues = new ArrayList<>(headerCount);
    }

    public final void addHeader(String name, String value) {
        headerNames.add(name);
        headerValues.add(value);
        // headersSize is kept in step here so estimatedSize need not walk the lists; headers added
        // to the lists any other way would not be counted.
        headersSize += AppEntry.sizeOf(name) + AppEntry.sizeOf(value);
    }

    /** Bytes this request takes on the wire. */
    public final int estimatedSize() {
        // Fixed parts count 4-byte ints: 8 covers priority and the header count, 16 the four
        // booleans, and 12 flags, limit and verified.
        return 4 + AppEntry.sizeOf(url) + AppEntry.sizeOf(name) + AppEntry.sizeOf(path) + AppEntry.sizeOf(subfolder)
                + AppEntry.sizeOf(userAgent) + AppEntry.sizeOf(mimeType) + 8 + headersSize + 16
                + AppEntry.sizeOf(id) + 12;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = CompatUtils.beginWriteFrame(parcel);
        parcel.writeString(url);
        parcel.writeString(name);
        parcel.writeString(path);
        parcel.writeString(subfolder);
        parcel.writeString(userAgent);
        parcel.writeString(mimeType);
        parcel.writeInt(priority);
        // The count comes before the pairs so the reader knows how many to read; each name is
        // followed by its value.
        parcel.writeInt(headerNames.size());
        for (int i = 0; i < headerNames.size(); i++) {
            parcel.writeString(headerNames.get(i));
            parcel.writeString(headerValues.get(i));
        }
        // Booleans travel as ints, 1 or 0.
        parcel.writeInt(wifiOnly ? 1 : 0);
        parcel.writeInt(autoStart ? 1 : 0);
        parcel.writeInt(hidden ? 1 : 0);
        parcel.writeInt(overwrite ? 1 : 0);
        parcel.writeString(id);
        // this.flags is the field; the parameter flags only carries Parcelable write flags.
        parcel.writeInt(this.flags);
        parcel.writeInt(limit);
        parcel.writeInt(verified ? 1 : 0);
        CompatUtils.endWriteFrame(parcel, start);
    }
}
