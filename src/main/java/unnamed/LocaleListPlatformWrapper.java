/*
 * Delegates equals, hashCode and toString to the wrapped LocaleList; equality also requires the
 * other object to be a platform wrapper.
 */
package unnamed;

import android.os.LocaleList;

/** A {@link LocaleListInterface} over the platform {@link LocaleList}. */
public final class LocaleListPlatformWrapper implements LocaleListInterface {
    public final LocaleList list;

    public LocaleListPlatformWrapper(LocaleList list) {
        // Stored as given. A null list makes equals, hashCode and toString throw.
        this.list = list;
    }

    @Override
    public final boolean equals(Object object) {
        return object instanceof LocaleListPlatformWrapper && list.equals(((LocaleListPlatformWrapper) object).list);
    }

    @Override
    public final int hashCode() {
        return list.hashCode();
    }

    @Override
    public final String toString() {
        return list.toString();
    }
}
