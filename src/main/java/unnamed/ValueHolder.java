/*
 * A mutable box; setting value to null clears it.
 */
package unnamed;

/** Holds one value that can be replaced or cleared. */
public class ValueHolder {
    public Object value;
}
