/*
 * Both values are fixed at construction and exposed as public finals.
 */
package unnamed;

/** Base of ResourceBase: holds the two values it is made with. */
public abstract class BaseItem {
    public final Object first;
    public final Object second;

    public BaseItem(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
