package unnamed;

import android.view.View;

/** A pending change: the state {@code id} to apply to the owner's view. */
public class PendingItem {
    public final Owner owner;
    public final int id;

    public PendingItem(Owner owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    /** Holds the view that the state is applied to. */
    public static class Owner {
        public View listState;
    }
}
