/*
 * Saved view state that restores its super state from the parcel; count starts at zero.
 */
package unnamed;

import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

/** A view's saved state with a count, read after the super state. */
public class CountInfo extends AbsSavedState {
    public int count;

    public CountInfo(Parcel source) {
        super(source);
    }
}
