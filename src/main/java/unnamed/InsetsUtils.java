/*
 * Installs a listener that sets left, right and bottom padding to the system bar insets and always
 * sets top padding to 0. It returns the insets unconsumed, so children still see them.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** Pads a scrolling screen body by the system bars, so its end stays reachable. */
public final class InsetsUtils {
    public static void applyWindowInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            target.setPadding(bars.left, 0, bars.right, bars.bottom);
            return insets;
        });
    }
}
