/*
 * Subclasses set a layout builder's text direction from a text view and report whether that view
 * scrolls.
 */
package unnamed;

import android.text.StaticLayout;
import android.widget.TextView;

/** Per-API steps of building a text view's static layout. */
public abstract class TextLayoutBase {
    public abstract void setTextDirection(StaticLayout.Builder layoutBuilder, TextView textView);

    public abstract boolean isScrollable(TextView textView);
}
