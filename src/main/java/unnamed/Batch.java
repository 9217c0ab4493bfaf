/*
 * Every field except commands is final. commands starts null and holds the parsed commands once
 * the chunks are parsed.
 */
package unnamed;

import java.util.ArrayList;

/** A complete listener batch: its chunks, then the commands parsed from them. */
public final class Batch {
    public final long id;
    public final long sequence;
    public final boolean fullSync;
    public final ArrayList chunks;
    public final int totalLength;
    public ArrayList commands;

    public Batch(long id, long sequence, boolean fullSync, ArrayList chunks, int totalLength) {
        this.id = id;
        this.sequence = sequence;
        this.fullSync = fullSync;
        this.chunks = chunks;
        this.totalLength = totalLength;
    }
}
