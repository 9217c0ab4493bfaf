/*
 * A parcelable chunk with final fields, identified by batch, sequence, chunk id and chunk index;
 * CREATOR builds it through ParcelableCreator. For example, flags 3 means more chunks follow and
 * the batch is a full sync.
 */
package unnamed;

/** One chunk of a listener batch (ParcelableCreator case 16). flags: bit 0 more chunks, bit 1 full sync. */
public final class Update {
    public static final ParcelableCreator CREATOR = new ParcelableCreator(16);
    public final long batchId;
    public final long sequence;
    public final long chunkId;
    public final int chunkIndex;
    public final int flags;
    public final long timestamp;
    public final byte[] data;

    public Update(long batchId, long sequence, long chunkId, int chunkIndex, int flags, long timestamp, byte[] data) {
        this.batchId = batchId;
        this.sequence = sequence;
        this.chunkId = chunkId;
        this.chunkIndex = chunkIndex;
        this.flags = flags;
        this.timestamp = timestamp;
        this.data = data;
    }
}
