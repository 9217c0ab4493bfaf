/*
 * Immutable pairing of request indices with the single Result that answered them all.
 */
package unnamed;

/** Items of a DownloadGroup answered together, and that answer. */
public final class ChunkEntry {
    public final int[] indices;
    public final Result result;

    public ChunkEntry(int[] indices, Result result) {
        this.indices = indices;
        this.result = result;
    }
}
