/*
 * Plain holder for reading one flatbuffer table: the backing buffer, the table's position in it,
 * and its vtable's start and size.
 */
package unnamed;

import java.nio.ByteBuffer;

/** A flatbuffer table of emoji metadata: its buffer, root position and vtable. */
public final class MetadataTable {
    public ByteBuffer buffer;
    public int bufferPosition;
    public int vtableStart;
    public int vtableSize;
}
