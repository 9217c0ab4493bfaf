/*
 * Plain fields with no logic. The arrays are null until assigned and are paired with separate size
 * counts.
 */
package unnamed;

import java.util.List;

/** Saved state of a staggered grid. */
public class ListInfo {
    public int anchor;
    public int visibleCount;
    public int firstSize;
    public int[] firstValues;
    public int secondSize;
    public int[] secondValues;
    public boolean reverse;
    public boolean anchorAtEnd;
    public boolean reversedLayout;
    public List ranges;
}
