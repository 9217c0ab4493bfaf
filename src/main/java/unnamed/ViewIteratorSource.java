/*
 * Pairs a root view with the iterator that walks its subtree; the iterator can be replaced.
 */
package unnamed;

import android.view.View;

/** A view whose subtree a {@link ViewIterator} walks. */
public final class ViewIteratorSource {
    public final View root;
    public ViewIterator iterator;

    public ViewIteratorSource(View root, ViewIterator iterator) {
        this.root = root;
        this.iterator = iterator;
    }
}
