/*
 * Saved view state that adds a nullable Integer version to the parcel's super state.
 */
package unnamed;

import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

/** A view's saved state with a boxed version, read after the super state. */
public class Versioned extends AbsSavedState {
    public Integer version;

    public Versioned(Parcel source) {
        super(source);
    }
}
