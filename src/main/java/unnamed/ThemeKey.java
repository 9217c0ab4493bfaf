/*
 * Pairs Resources with a Theme for use as a map key; equality and hashCode both use the two
 * fields, so equal keys always hash alike.
 */
package unnamed;

import android.content.res.Resources;

import java.util.Objects;

public final class ThemeKey {

    public final Resources resources;
    public final Resources.Theme theme;

    public ThemeKey(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ThemeKey otherKey = (ThemeKey) obj;
        // resources is dereferenced, so it must be non-null; theme may be null.
        return resources.equals(otherKey.resources) && Objects.equals(theme, otherKey.theme);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(resources, theme);
    }
}
