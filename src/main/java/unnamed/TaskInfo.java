/*
 * Restores a view's saved state from a parcel and adds no fields of its own.
 */
package unnamed;

import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

/** A view's saved state with nothing beyond its super state. */
public class TaskInfo extends AbsSavedState {
    public TaskInfo(Parcel source) {
        super(source);
    }
}
