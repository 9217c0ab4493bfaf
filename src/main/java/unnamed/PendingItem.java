/*
 * Pairs an owner that holds a view with an int state; the class has no logic.
 */
package unnamed;

import android.view.View;

/** A pending change: the {@code state} to apply to the owner's view. */
public class PendingItem {
    public final Owner owner;
    public final int state;

    public PendingItem(Owner owner, int state) {
        this.owner = owner;
        this.state = state;
    }

    /** Holds the view that the state is applied to. */
    public static class Owner {
        /**
         * The view is null until it is assigned, because the field has no initializer.
         */
        public View view;
    }
}
