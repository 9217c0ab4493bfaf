/*
 * Each inflated state gets one of these to hold its value.
 */
package unnamed;

/** The size change that one state of a {@link StateListInflater} list maps to. */
public final class StateEntry {
    public ComplexValue value;
}
