/*
 * Parcelable creator for SavedState; the loader-less path passes null, and newArray sizes
 * SavedState arrays for the framework.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** Creator of {@link SavedState}. */
public final class CreatorFactory implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public CreatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel source, ClassLoader loader) {
        return new SavedState(source, loader);
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // No class loader is supplied on this path, so SavedState receives null.
        return new SavedState(source, null);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SavedState[size];
    }
}
