/*
 * Serves as the Parcelable.Creator for many parcelable types: the type value, set once, chooses
 * both which type createFromParcel reads and which array type newArray returns, so the two methods
 * must agree case for case. Simple types are read field by field in a fixed order that must match
 * how they were written, and others are handed to their own parcel constructors or static readers.
 * Types 11, 12, 15, 16, 17 and 18 read a framed layout through CompatUtils, where readFrameEnd
 * gives a limit that every later read is checked against. Any value outside 0 to 21 reads a
 * FallbackParcel.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import androidx.activity.result.IntentSenderRequest;
import androidx.versionedparcelable.ParcelImpl;

import java.util.ArrayList;
import java.util.Collections;

// Parcelable.Creator shared by several parcelable types; the type given at construction decides
// which one is read.
public final class ParcelableCreator implements Parcelable.Creator<Object> {

    /**
     * Never changes after construction; values 0 to 21 name specific types and anything else
     * selects FallbackParcel in both methods.
     */
    public final int type;

    public ParcelableCreator(int type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel dataParcel) {
        switch (type) {
            case 0: {
                return new TaskInfo(dataParcel);
            }
            case 1: {
                // The enabled byte comes after whatever the constructor consumes, so a writer must
                // put it last.
                FlagInfo parcelable = new FlagInfo(dataParcel);
                parcelable.enabled = dataParcel.readByte() != 0;
                return parcelable;
            }
            case 2: {
                return new ChunkInfo(dataParcel);
            }
            case 3: {
                return new SegmentInfo(dataParcel);
            }
            case 4: {
                NameTag parcelable = new NameTag();
                // The name string comes before the id int; swapping them would misread both.
                parcelable.name = dataParcel.readString();
                parcelable.id = dataParcel.readInt();
                return parcelable;
            }
            case 5: {
                BatchRequest parcelable = new BatchRequest();
                // These defaults are all overwritten below, so the final values always come from
                // the parcel.
                parcelable.primaryName = null;
                parcelable.tagNames = new ArrayList<>();
                parcelable.segments = new ArrayList<>();
                // Read order must match the writer exactly; a list or typed array written as null
                // comes back as null.
                parcelable.activeNames = dataParcel.createStringArrayList();
                parcelable.addedNames = dataParcel.createStringArrayList();
                parcelable.chunks = dataParcel.createTypedArray(ChunkInfo.CREATOR);
                parcelable.index = dataParcel.readInt();
                parcelable.primaryName = dataParcel.readString();
                parcelable.tagNames = dataParcel.createStringArrayList();
                parcelable.segments = dataParcel.createTypedArrayList(SegmentInfo.CREATOR);
                parcelable.nameTags = dataParcel.createTypedArrayList((Parcelable.Creator) NameTag.CREATOR);
                return parcelable;
            }
            case 6: {
                return new ErrorInfo(dataParcel);
            }
            case 7: {
                // Both getClass calls only force a NullPointerException on null, first for the
                // parcel and then for the sender, which is required; the fill-in intent may be
                // null.
                dataParcel.getClass();
                Object readParcelable = dataParcel.readParcelable(IntentSender.class.getClassLoader());
                readParcelable.getClass();
                // The two ints after the intent become the flags mask and the flags values, in
                // that order.
                IntentSenderRequest parcelable = new IntentSenderRequest((IntentSender) readParcelable, dataParcel.readParcelable(Intent.class.getClassLoader()), dataParcel.readInt(), dataParcel.readInt());
                return parcelable;
            }
            case 8: {
                ModeInfo parcelable = new ModeInfo();
                parcelable.position = dataParcel.readInt();
                parcelable.offset = dataParcel.readInt();
                // Booleans are stored as ints and only exactly 1 reads as true; 0, 2 or -1 all
                // read as false.
                parcelable.fromEnd = dataParcel.readInt() == 1;
                return parcelable;
            }
            case 9: {
                Versioned parcelable = new Versioned(dataParcel);
                // readValue keeps a null version as null; a stored value that is not an Integer
                // fails the cast with ClassCastException.
                parcelable.version = (Integer) dataParcel.readValue(Versioned.class.getClassLoader());
                return parcelable;
            }
            case 10: {
                CountInfo parcelable = new CountInfo(dataParcel);
                // count follows whatever the constructor reads.
                parcelable.count = dataParcel.readInt();
                return parcelable;
            }
            case 11: {
                // Every read below is bounded by end, the limit returned by readFrameEnd.
                // skipToFrameEnd is called with the same end after the last field.
                int end = CompatUtils.readFrameEnd(dataParcel, dataParcel.dataSize());
                // Each readInt here passes 0 as its fallback value.
                int first = CompatUtils.readInt(dataParcel, end, 0);
                int second = CompatUtils.readInt(dataParcel, end, 0);
                int third = CompatUtils.readInt(dataParcel, end, 0);
                // The bytes are read only when hasField reports the field, with 61440 passed as
                // the limit to readBytes; otherwise an empty array is used.
                byte[] bytes = CompatUtils.hasField(dataParcel, end, 4) ? CompatUtils.readBytes(dataParcel, end, 61440) : new byte[0];
                int fourth = CompatUtils.readInt(dataParcel, end, 0);
                CompatUtils.skipToFrameEnd(dataParcel, end);
                // The constructor arguments keep parcel order: three ints, the bytes, then the
                // last int.
                return new DownloadChunk(first, second, third, bytes, fourth);
            }
            case 12: {
                int end = CompatUtils.readFrameEnd(dataParcel, dataParcel.dataSize());
                ParcelFileDescriptor descriptor = null;
                // A false flag leaves the descriptor null; a true flag requires the descriptor
                // field to follow.
                if (CompatUtils.readBoolean(dataParcel, end, false)) {
                    if (!CompatUtils.hasField(dataParcel, end, 4)) {
                        throw new BadParcelableException("Missing descriptor");
                    }
                    ParcelFileDescriptor readDescriptor = dataParcel.readFileDescriptor();
                    descriptor = readDescriptor;
                    // A descriptor that is null or whose read passed the frame end is rejected; a
                    // non-null one is closed first so its file handle is released, and close
                    // errors are ignored so the BadParcelableException still surfaces.
                    if (readDescriptor == null || dataParcel.dataPosition() > end) {
                        if (readDescriptor != null) {
                            try {
                                readDescriptor.close();
                            } catch (Exception ignored) {
                            }
                        }
                        throw new BadParcelableException("Invalid descriptor");
                    }
                }
                CompatUtils.skipToFrameEnd(dataParcel, end);
                return new FileDescriptorHolder(descriptor);
            }
            case 13: {
                // Types 13 and 14 are given the whole parcel size as their limit.
                return AppEntry.readFrom(dataParcel, dataParcel.dataSize());
            }
            case 14: {
                return ResultCodec.read(dataParcel, dataParcel.dataSize());
            }
            case 15: {
                int end = CompatUtils.readFrameEnd(dataParcel, dataParcel.dataSize());
                ArrayList arrayList = new ArrayList<>();
                if (CompatUtils.hasField(dataParcel, end, 4)) {
                    // The list is capped at 100 ids and each id at 64 characters; a count of 101
                    // or a 65-character id throws BadParcelableException.
                    int count = CompatUtils.readLength(dataParcel, end);
                    if (count > 100) {
                        throw new BadParcelableException(Messages.formatCode("Too many elements ", count));
                    }
                    // The list is allocated only after the count check, so a large count cannot
                    // force a large allocation.
                    arrayList = new ArrayList(count);
                    for (int i = 0; i < count; i++) {
                        String id = CompatUtils.readRequiredString(dataParcel, end);
                        if (id.length() > 64) {
                            throw new BadParcelableException("Id too long");
                        }
                        arrayList.add(id);
                    }
                }
                CompatUtils.skipToFrameEnd(dataParcel, end);
                return new ChunkBatch(arrayList);
            }
            case 16: {
                int end = CompatUtils.readFrameEnd(dataParcel, dataParcel.dataSize());
                // Java evaluates these arguments left to right, so they follow parcel order: three
                // longs, two ints, a long, then bytes limited to 65536, or an empty array when
                // that field is absent.
                Update parcelable = new Update(CompatUtils.readLong(dataParcel, end, 0), CompatUtils.readLong(dataParcel, end, 0), CompatUtils.readLong(dataParcel, end, 0), CompatUtils.readInt(dataParcel, end, 0), CompatUtils.readInt(dataParcel, end, 0), CompatUtils.readLong(dataParcel, end, 0), CompatUtils.hasField(dataParcel, end, 4) ? CompatUtils.readBytes(dataParcel, end, 65536) : new byte[0]);
                CompatUtils.skipToFrameEnd(dataParcel, end);
                return parcelable;
            }
            case 17: {
                int length = dataParcel.dataSize();
                dataParcel.dataPosition();
                int end = CompatUtils.readFrameEnd(dataParcel, length);
                String url = CompatUtils.readString(dataParcel, end);
                String name = CompatUtils.readString(dataParcel, end);
                String path = CompatUtils.readString(dataParcel, end);
                String subfolder = CompatUtils.readString(dataParcel, end);
                String userAgent = CompatUtils.readString(dataParcel, end);
                String mimeType = CompatUtils.readString(dataParcel, end);
                int priority = CompatUtils.readInt(dataParcel, end, 0);
                // With no header field the count is zero and the loop is skipped.
                int headerCount = CompatUtils.hasField(dataParcel, end, 4) ? CompatUtils.readLength(dataParcel, end) : 0;
                DownloadRequest downloadRequest = new DownloadRequest(headerCount);
                for (int i = 0; i < headerCount; i++) {
                    // Each header is a name followed by a value, both required; the two lists stay
                    // parallel, so entry i of one matches entry i of the other.
                    String headerName = CompatUtils.readRequiredString(dataParcel, end);
                    String headerValue = CompatUtils.readRequiredString(dataParcel, end);
                    downloadRequest.headerNames.add(headerName);
                    downloadRequest.headerValues.add(headerValue);
                    // Adds AppEntry.sizeOf of each name and value to whatever the constructor set;
                    // for example, two headers whose parts have sizes 4, 10, 6 and 8 add 28.
                    downloadRequest.headersSize = AppEntry.sizeOf(headerName) + AppEntry.sizeOf(headerValue) + downloadRequest.headersSize;
                }
                downloadRequest.url = url;
                downloadRequest.name = name;
                downloadRequest.path = path;
                downloadRequest.subfolder = subfolder;
                downloadRequest.userAgent = userAgent;
                downloadRequest.mimeType = mimeType;
                downloadRequest.priority = priority;
                // These fields follow the headers in the parcel, so a writer must put them after
                // the last header pair, in this exact order.
                downloadRequest.wifiOnly = CompatUtils.readBoolean(dataParcel, end, false);
                downloadRequest.autoStart = CompatUtils.readBoolean(dataParcel, end, false);
                downloadRequest.hidden = CompatUtils.readBoolean(dataParcel, end, false);
                downloadRequest.overwrite = CompatUtils.readBoolean(dataParcel, end, false);
                downloadRequest.id = CompatUtils.readString(dataParcel, end);
                downloadRequest.flags = CompatUtils.readInt(dataParcel, end, 0);
                downloadRequest.limit = CompatUtils.readInt(dataParcel, end, 0);
                downloadRequest.verified = CompatUtils.readBoolean(dataParcel, end, false);
                CompatUtils.skipToFrameEnd(dataParcel, end);
                return downloadRequest;
            }
            case 18: {
                int end = CompatUtils.readFrameEnd(dataParcel, dataParcel.dataSize());
                Result result = new Result();
                // code falls back to the value set by the Result constructor, and index further
                // down falls back to -1, while the other ints fall back to 0.
                result.code = CompatUtils.readInt(dataParcel, end, result.code);
                result.value = CompatUtils.readLong(dataParcel, end, 0L);
                result.timestamp = CompatUtils.readLong(dataParcel, end, 0L);
                result.busyReason = CompatUtils.readInt(dataParcel, end, 0);
                result.sessionId = CompatUtils.readInt(dataParcel, end, 0);
                result.retryAfterMillis = CompatUtils.readLong(dataParcel, end, 0L);
                result.message = CompatUtils.readString(dataParcel, end);
                int[] codes;
                // Each array is read only when hasField succeeds; an absent one becomes an empty
                // array, not null.
                if (!CompatUtils.hasField(dataParcel, end, 4)) {
                    codes = new int[0];
                } else {
                    int count = CompatUtils.readLength(dataParcel, end);
                    codes = new int[count];
                    for (int i = 0; i < count; i++) {
                        codes[i] = dataParcel.readInt();
                    }
                }
                result.itemCodes = codes;
                String[] values;
                if (!CompatUtils.hasField(dataParcel, end, 4)) {
                    values = new String[0];
                } else {
                    int count = CompatUtils.readLength(dataParcel, end);
                    values = new String[count];
                    for (int i = 0; i < count; i++) {
                        // Names use readRequiredString, unlike message and folder, which use
                        // readString.
                        values[i] = CompatUtils.readRequiredString(dataParcel, end);
                    }
                }
                result.itemNames = values;
                if (CompatUtils.hasField(dataParcel, end, 4)) {
                    int count = CompatUtils.readLength(dataParcel, end);
                    // Entries are set only for a count above 0, and they are wrapped as
                    // unmodifiable so callers cannot change the list.
                    if (count > 0) {
                        ArrayList entries = new ArrayList();
                        for (int i = 0; i < count; i++) {
                            // Each entry reader is limited by this frame's end rather than by the
                            // parcel size.
                            entries.add(AppEntry.readFrom(dataParcel, end));
                        }
                        result.entries = Collections.unmodifiableList(entries);
                    }
                }
                // A true flag comes before the detail; false leaves detail as the constructor set
                // it.
                if (CompatUtils.readBoolean(dataParcel, end, false)) {
                    result.detail = ResultCodec.read(dataParcel, end);
                }
                result.folder = CompatUtils.readString(dataParcel, end);
                if (CompatUtils.hasField(dataParcel, end, 4)) {
                    // The platform reads the pending intent without knowing end, so the position
                    // is checked against end right after.
                    result.resolutionIntent = PendingIntent.readPendingIntentOrNullFromParcel(dataParcel);
                    CompatUtils.checkFrameOverrun(dataParcel, end);
                }
                result.flags = CompatUtils.readInt(dataParcel, end, 0);
                result.index = CompatUtils.readInt(dataParcel, end, -1);
                result.missingScopes = CompatUtils.readLong(dataParcel, end, 0L);
                if (CompatUtils.hasField(dataParcel, end, 4)) {
                    // payload stays as the constructor set it when its field is absent.
                    result.payload = CompatUtils.readString(dataParcel, end);
                }
                result.existingId = CompatUtils.readString(dataParcel, end);
                result.fileName = CompatUtils.readString(dataParcel, end);
                CompatUtils.skipToFrameEnd(dataParcel, end);
                return result;
            }
            case 19: {
                // The whole parcel is handed to the versioned-parcelable creator.
                return ParcelImpl.CREATOR.createFromParcel(dataParcel);
            }
            case 20: {
                RangeInfo parcelable = new RangeInfo();
                parcelable.position = dataParcel.readInt();
                parcelable.direction = dataParcel.readInt();
                // Same rule as type 8: only 1 reads as true.
                parcelable.reversed = dataParcel.readInt() == 1;
                int count = dataParcel.readInt();
                // Zero or a negative count leaves offsets unset and reads nothing; otherwise
                // readIntArray fills the array in place and needs the stored length to equal
                // count.
                if (count > 0) {
                    int[] offsets = new int[count];
                    parcelable.offsets = offsets;
                    dataParcel.readIntArray(offsets);
                }
                return parcelable;
            }
            case 21: {
                ListInfo parcelable = new ListInfo();
                parcelable.anchor = dataParcel.readInt();
                parcelable.visibleCount = dataParcel.readInt();
                int firstSize = dataParcel.readInt();
                // The sizes are stored even when they are zero or negative, but the arrays exist
                // only for positive sizes.
                parcelable.firstSize = firstSize;
                if (firstSize > 0) {
                    int[] firstValues = new int[firstSize];
                    parcelable.firstValues = firstValues;
                    dataParcel.readIntArray(firstValues);
                }
                int secondSize = dataParcel.readInt();
                parcelable.secondSize = secondSize;
                if (secondSize > 0) {
                    int[] secondValues = new int[secondSize];
                    parcelable.secondValues = secondValues;
                    dataParcel.readIntArray(secondValues);
                }
                // Each of these three flags is true only for a stored 1.
                parcelable.reverse = dataParcel.readInt() == 1;
                parcelable.anchorAtEnd = dataParcel.readInt() == 1;
                parcelable.reversedLayout = dataParcel.readInt() == 1;
                // The ranges list uses RangeInfo's class loader so its elements can be resolved.
                parcelable.ranges = dataParcel.readArrayList(RangeInfo.class.getClassLoader());
                return parcelable;
            }
            default: {
                // Any type outside 0 to 21 reads a FallbackParcel, which matches the default in
                // newArray.
                return new FallbackParcel(dataParcel);
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // The element types match createFromParcel case for case, so the same type value gives
        // arrays of the type it reads.
        switch (type) {
            case 0: {
                return new TaskInfo[size];
            }
            case 1: {
                return new FlagInfo[size];
            }
            case 2: {
                return new ChunkInfo[size];
            }
            case 3: {
                return new SegmentInfo[size];
            }
            case 4: {
                return new NameTag[size];
            }
            case 5: {
                return new BatchRequest[size];
            }
            case 6: {
                return new ErrorInfo[size];
            }
            case 7: {
                return new IntentSenderRequest[size];
            }
            case 8: {
                return new ModeInfo[size];
            }
            case 9: {
                return new Versioned[size];
            }
            case 10: {
                return new CountInfo[size];
            }
            case 11: {
                return new DownloadChunk[size];
            }
            case 12: {
                return new FileDescriptorHolder[size];
            }
            case 13: {
                return new AppEntry[size];
            }
            case 14: {
                return new ResultCodec[size];
            }
            case 15: {
                return new ChunkBatch[size];
            }
            case 16: {
                return new Update[size];
            }
            case 17: {
                return new DownloadRequest[size];
            }
            case 18: {
                return new Result[size];
            }
            case 19: {
                return new ParcelImpl[size];
            }
            case 20: {
                return new RangeInfo[size];
            }
            case 21: {
                return new ListInfo[size];
            }
            default: {
                return new FallbackParcel[size];
            }
        }
    }
}
