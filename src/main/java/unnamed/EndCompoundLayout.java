/*
 * Gives end icon delegates a path to the TextInputLayout; EndIconDelegate.refreshIconState reaches
 * the field through it.
 */
package unnamed;

import com.google.android.material.textfield.TextInputLayout;

/** The end part of a text field, which shows the field's end icon. */
public class EndCompoundLayout {
    public final TextInputLayout textInputLayout;

    public EndCompoundLayout(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }
}
