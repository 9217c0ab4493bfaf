/*
 * Walks a view tree depth first, last child first, offering an unhandled key to the listener lists
 * stored as view tags; the first listener that returns true ends the walk. For a key down that is
 * not a modifier key, the consuming view is recorded by key code in the root's tag, so the
 * matching up can be sent to the same view.
 */
package unnamed;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import idm.internet.download.manager.sdk.demo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** Offers keys nobody handled to the unhandled-key listeners tagged on views. */
public final class KeyEventHelper {
    /**
     * Offers the key to the listeners below root, deepest and last views first; true when one
     * consumed it. On a key down the consuming view is remembered for the key's up.
     */
    public static boolean dispatchUnhandledKeyEvent(View root, KeyEvent event) {
        View consumer = dispatchInOrder(root, event);
        // Ups, and modifier keys such as shift, are never recorded; a root without the manager tag
        // records nothing.
        if (consumer != null && event.getAction() == KeyEvent.ACTION_DOWN && !KeyEvent.isModifierKey(event.getKeyCode())) {
            UnhandledKeyTag tag = (UnhandledKeyTag) root.getTag(R.id.tag_unhandled_key_event_manager);
            if (tag != null) {
                // The map is created only when the first key worth recording arrives.
                if (tag.capturedKeys == null) {
                    tag.capturedKeys = new SparseArray();
                }
                // A weak reference lets a remembered view still be garbage collected. A later down
                // of the same key code replaces the entry.
                tag.capturedKeys.put(event.getKeyCode(), new WeakReference<>(consumer));
            }
        }
        return consumer != null;
    }

    private static View dispatchInOrder(View view, KeyEvent event) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited before the group's own listeners, from the last child back to
            // the first, so the topmost drawn child gets the key first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View consumer = dispatchInOrder(group.getChildAt(i), event);
                if (consumer != null) {
                    return consumer;
                }
            }
        }
        ArrayList listeners = (ArrayList) view.getTag(R.id.tag_unhandled_key_listeners);
        if (listeners != null) {
            // Listeners are tried from the end of the list backwards, and the first one that
            // returns true stops the search.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (((ViewCompat.OnUnhandledKeyEventListenerCompat) listeners.get(i)).onUnhandledKeyEvent(view, event)) {
                    return view;
                }
            }
        }
        return null;
    }
}
