/*
 * Gives a locale array value semantics: equals, hashCode and toString all come from the array
 * contents.
 */
package unnamed;

import java.util.Arrays;
import java.util.Locale;

/** A {@link LocaleListInterface} over a plain array, for platforms without LocaleList. */
public final class LocaleListCompatWrapper implements LocaleListInterface {
    public final Locale[] locales;

    public LocaleListCompatWrapper(Locale[] locales) {
        // The array is cloned, so a caller who later changes their array cannot alter this list or
        // its hash. A null array throws here.
        this.locales = locales.clone();
    }

    @Override
    public final boolean equals(Object object) {
        // A platform wrapper holding the same locales is never equal, because the type must match.
        return object instanceof LocaleListCompatWrapper && Arrays.equals(locales, ((LocaleListCompatWrapper) object).locales);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(locales);
    }

    @Override
    public final String toString() {
        return Arrays.toString(locales);
    }
}
