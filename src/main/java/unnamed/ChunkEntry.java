package unnamed;

/** Items of a DownloadGroup answered together, and that answer. */
public final class ChunkEntry {
    public final int[] indices;
    public final Result chunk;

    public ChunkEntry(int[] indices, Result chunk) {
        this.indices = indices;
        this.chunk = chunk;
    }
}
