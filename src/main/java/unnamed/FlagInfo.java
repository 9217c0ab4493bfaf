/*
 * The constructor reads only the super state, so enabled keeps its default of false until it is
 * assigned.
 */
package unnamed;

import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

/** A view's saved state with one flag, read after the super state. */
public class FlagInfo extends AbsSavedState {
    public boolean enabled;

    public FlagInfo(Parcel source) {
        super(source);
    }
}
