/*
 * Wraps a locale list behind LocaleListInterface, using the platform LocaleList on API 24 and
 * above and LocaleListCompatWrapper below that. Equality, hashing and text all delegate to the
 * wrapper, so two instances are equal exactly when their wrappers are.
 */
package unnamed;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    /**
     * Built once at class load with no locales, and returned by forLanguageTags for null or empty
     * input.
     */
    public static final LocaleListCompat EMPTY = forLocales();
    public final LocaleListInterface wrapper;

    public LocaleListCompat(LocaleListInterface wrapper) {
        this.wrapper = wrapper;
    }

    public static LocaleListCompat forLocales(Locale... locales) {
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and above, the platform LocaleList rejects null or repeated locales by
            // throwing.
            LocaleList list = new LocaleList(locales);
            return new LocaleListCompat(new LocaleListPlatformWrapper(list));
        }
        return new LocaleListCompat(new LocaleListCompatWrapper(locales));
    }

    /**
     * Each comma-separated part is parsed with Locale.forLanguageTag, without trimming. The -1
     * limit keeps trailing empty parts, so "en,fr," yields three entries.
     */
    public static LocaleListCompat forLanguageTags(String tags) {
        if (tags != null && !tags.isEmpty()) {
            String[] parts = tags.split(",", -1);
            Locale[] locales = new Locale[parts.length];

            for (int i = 0; i < locales.length; ++i) {
                locales[i] = Locale.forLanguageTag(parts[i]);
            }

            return forLocales(locales);
        } else {
            return EMPTY;
        }
    }

    @Override
    public final boolean equals(Object object) {
        return object instanceof LocaleListCompat && this.wrapper.equals(((LocaleListCompat) object).wrapper);
    }

    @Override
    public final int hashCode() {
        return this.wrapper.hashCode();
    }

    @Override
    public final String toString() {
        return this.wrapper.toString();
    }
}
