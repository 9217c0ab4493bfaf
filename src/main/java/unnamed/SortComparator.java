/*
 * Orders AppEntry values by sortKey using Long.compare, which cannot overflow as a subtraction of
 * keys could. Example: keys 5 and 3 give a positive result, so the entry with 3 comes first.
 */
package unnamed;

import java.util.Comparator;

/** Kind 0: downloads in ascending key order. */
public final class SortComparator implements Comparator<AppEntry> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(AppEntry a, AppEntry b) {
        return Long.compare(a.sortKey, b.sortKey);
    }
}
