/*
 * A base for track drawables. path, segmentPath, matrix and pathMeasure are scratch objects it
 * owns for reuse, and subclasses rebuild path in updatePath.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;

/** Draws a progress indicator's track along a path built from its {@link IndicatorConfig}. */
public abstract class BaseIndicatorDrawable {
    public final IndicatorConfig config;
    public final Path path = new Path();
    public final Path segmentPath = new Path();
    public final Matrix matrix = new Matrix();
    public final PathMeasure pathMeasure = new PathMeasure();

    public BaseIndicatorDrawable(IndicatorConfig config) {
        this.config = config;
    }

    public abstract int getPreferredWidth();

    public abstract void updatePath();

    /** The canvas rotation, in degrees, that turns the x axis to the given direction vector. */
    public static float angleOf(float[] vector) {
        // atan2 gives -180 to 180 degrees, so (0, 1) gives 90 and (-1, 0) gives 180.
        return (float) Math.toDegrees(Math.atan2(vector[1], vector[0]));
    }
}
