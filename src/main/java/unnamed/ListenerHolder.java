/*
 * Each holder allocates one list and never replaces it; its elements are untyped.
 */
package unnamed;

import java.util.ArrayList;

/** The pooling-container listeners tagged on a view. */
public final class ListenerHolder {
    public final ArrayList<Object> listeners = new ArrayList<>();
}
