/*
 * The base for a text field's end icon behaviours. Every hook is a no-op or returns 0, null or
 * false, so a subclass overrides only what it needs. The one fixed behaviour, refreshIconState,
 * reaches the field through endLayout and redraws its end icon.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

/** Behaviour of a text field's end icon; subclasses override what differs from these defaults. */
public abstract class EndIconDelegate {
    /**
     * Shared by all subclasses. refreshIconState dereferences it, so it must not be null when that
     * method runs.
     */
    public final EndCompoundLayout endLayout;

    public EndIconDelegate(EndCompoundLayout endLayout) {
        this.endLayout = endLayout;
    }

    /** Called before the field's text changes. */
    public void beforeEditTextChanged() {}

    /** The icon's content description resource, or 0. */
    public int getIconContentDescriptionResId() {
        return 0;
    }

    /** The icon's drawable resource, or 0. */
    public int getIconDrawableResId() {
        return 0;
    }

    /** What a click on the icon does, or null. */
    public View.OnClickListener getOnIconClickListener() {
        return null;
    }

    /** Whether the icon can be checked. */
    public boolean isIconCheckable() {
        return false;
    }

    /** Whether the icon is checked. */
    public boolean isIconChecked() {
        return false;
    }

    /** Called when an edit text is attached to the field. */
    public void onEditTextAttached(EditText editText) {}

    /** Called when the delegate is set up. */
    public void setUp() {}

    /** Called when the delegate is torn down. */
    public void tearDown() {}

    /** Redraws the icon for its current checked state. */
    public final void refreshIconState() {
        endLayout.textInputLayout.refreshEndIconDrawableState();
    }
}
