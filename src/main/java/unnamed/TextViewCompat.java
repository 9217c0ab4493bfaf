/*
 * Forwards a line height and its unit straight to the platform TextView.
 */
package unnamed;

import android.widget.TextView;

public abstract class TextViewCompat {

    public static void setLineHeight(TextView textView, int unit, float lineHeight) {
        textView.setLineHeight(unit, lineHeight);
    }

}
