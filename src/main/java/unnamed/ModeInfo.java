/*
 * Plain mutable holder with no logic, whose fields are read and written directly.
 */
package unnamed;

/** Saved state of a linear list: the anchor position and offset, and whether it is laid out from the end. */
public class ModeInfo {
    public int position;
    public int offset;
    public boolean fromEnd;
}
