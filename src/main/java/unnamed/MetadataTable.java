package unnamed;

/** A flatbuffer table of emoji metadata: its buffer, root position and vtable. */
public final class MetadataTable {
    public Object buffer;
    public int bufferPosition;
    public int vtableStart;
    public int vtableSize;
}
