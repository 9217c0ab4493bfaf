/*
 * One reusable double array per thread; it starts unset, so callers create it.
 */
package unnamed;

/** Colour helpers: a per-thread XYZ buffer. */
public final class ColorMath {
    public static final ThreadLocal<double[]> xyzBuffer = new ThreadLocal<>();
}
