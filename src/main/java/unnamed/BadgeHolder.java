/*
 * Plain holder with one public field.
 */
package unnamed;

import com.google.android.material.badge.BadgeDrawable;

/** Holds a badge. */
public class BadgeHolder {
    public BadgeDrawable badge;
}
