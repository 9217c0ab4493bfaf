package unnamed;

import androidx.core.graphics.ColorUtils;

/** Colour helpers: a per-thread XYZ buffer and AndroidX's alpha and compositing. */
public final class ColorMath {
    public static final ThreadLocal<double[]> xyzBuffer = new ThreadLocal<>();

    public static int setAlphaComponent(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    public static int compositeColors(int foreground, int background) {
        return ColorUtils.compositeColors(foreground, background);
    }
}
