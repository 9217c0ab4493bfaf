package unnamed;

import android.view.View;
import android.widget.EditText;

/** Behaviour of a text field's end icon; subclasses override what differs from these defaults. */
public abstract class EndIconDelegate {
    public final EndCompoundLayout endLayout;

    public EndIconDelegate(EndCompoundLayout endLayout) {
        this.endLayout = endLayout;
    }

    /** Called after the field's text changed. */
    public void b() {}

    /** The icon's content description resource, or 0. */
    public int c() {
        return 0;
    }

    /** The icon's drawable resource, or 0. */
    public int d() {
        return 0;
    }

    /** What a click on the icon does, or null. */
    public View.OnClickListener f() {
        return null;
    }

    /** Whether the icon can be checked. */
    public boolean j() {
        return false;
    }

    /** Whether the icon is checked. */
    public boolean k() {
        return false;
    }

    /** Called when an edit text is attached to the field. */
    public void l(EditText editText) {}

    /** Called when the delegate is set up. */
    public void q() {}

    /** Called when the delegate is torn down. */
    public void r() {}

    /** Redraws the icon for its current checked state. */
    public final void p() {
        endLayout.textInputLayout.refreshEndIconDrawableState();
    }
}
