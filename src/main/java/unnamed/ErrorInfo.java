/*
 * Restores only the super state from the Parcel; it has no fields of its own to read.
 */
package unnamed;

import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

/** A view's saved state with nothing beyond its super state. */
public class ErrorInfo extends AbsSavedState {
    public ErrorInfo(Parcel source) {
        super(source);
    }
}
