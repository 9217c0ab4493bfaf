/*
 * A depth-first, pre-order walk kept on an explicit stack, so deep trees need no recursion.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Iterator;

/** Visits the source's root and then every view below it, each parent before its children. */
public final class ViewIterator implements Iterator<View> {
    public ViewIteratorSource source;
    private ArrayDeque<View> stack;

    @Override
    public boolean hasNext() {
        // The stack is made on first use and seeded with the root, so source must be set by then.
        if (stack == null) {
            stack = new ArrayDeque<>();
            stack.push(source.root);
        }
        return !stack.isEmpty();
    }

    @Override
    public View next() {
        // Makes sure the stack exists; popping an empty stack throws NoSuchElementException.
        hasNext();
        View view = stack.pop();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are pushed in reverse so that child 0 comes off first: for children A and
            // B, B is pushed and then A, and A is visited next.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                stack.push(group.getChildAt(i));
            }
        }
        return view;
    }
}
