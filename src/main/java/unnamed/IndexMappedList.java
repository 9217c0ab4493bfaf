/*
 * Read-only list view of a DownloadGroup's types in which element i is types[indices[i]] and the
 * size is indices.length. Nothing is copied, so later changes to either array show through, and
 * the add and set calls inherited from AbstractList throw UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractList;

public final class IndexMappedList extends AbstractList {

    public final DownloadGroup source;
    public final int[] indices;

    public IndexMappedList(DownloadGroup source, int[] indices) {
        super();

        this.source = source;
        this.indices = indices;
    }

    @Override
    public final Object get(int index) {
        return source.types[indices[index]];
    }

    @Override
    public final int size() {
        return indices.length;
    }
}
