/*
 * Reads only the super state from the Parcel, so any fields written after it are left unread.
 */
package unnamed;

import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

/** Saved state read for an unknown creator type: only the super state. */
public class FallbackParcel extends AbsSavedState {
    public FallbackParcel(Parcel source) {
        super(source);
    }
}
