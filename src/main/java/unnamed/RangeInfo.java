/*
 * Plain mutable holder with no logic; offsets stays null until it is assigned.
 */
package unnamed;

/** A full-span item of a staggered grid: its position, gap direction and per-span gaps. */
public class RangeInfo {
    public int position;
    public int direction;
    public boolean reversed;
    public int[] offsets;
}
