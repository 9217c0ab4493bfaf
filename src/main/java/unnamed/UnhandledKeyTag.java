/*
 * Holds per-window key state; the WeakHashMap keys and the Reference to the event let views and
 * events be collected.
 */
package unnamed;

import android.util.SparseArray;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

/**
 * Unhandled-key state kept on a window's root view: the views with listeners, the view that
 * consumed each pressed key, and the last event seen.
 */
public final class UnhandledKeyTag {
    public WeakHashMap viewsWithListeners;
    public SparseArray capturedKeys;
    public Reference lastDispatchedEvent;
}
