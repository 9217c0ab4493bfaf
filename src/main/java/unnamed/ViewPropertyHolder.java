/*
 * Implementations set their stored values on the given view.
 */
package unnamed;

import android.view.View;

/** Values to set on a view before its animation starts. */
public interface ViewPropertyHolder {
    void applyTo(View view);
}
